package com.melnotia.maimai.net.model.user;

/**
 * @fileName: FansGroupMemberMedal
 * @fileDescription: 粉丝团---等级称号
 */
public class FansGroupMemberMedal extends FansGroupMedal {
    /**
     * Adds a level on top of the inherited icons and name.
     */
    public int level;
}
