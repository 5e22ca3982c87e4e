/*
 * Serializable medal display data: a name, a left icon and a right icon.
 */
package com.melnotia.maimai.net.model.user;

import java.io.Serializable;

/**
 * @fileName: FansGroupMedal
 * @fileDescription: 粉丝颗粒--粉丝团类型
 */
public class FansGroupMedal implements Serializable {
    public String androidRightIcon;
    public String leftIcon;
    public String name;
}
