/*
 * Serializable pairing of a GameInfo list with a PkRankConfig, without the UserCombatInfo that
 * GameInfoWrapper carries.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class PKInfo implements Serializable{

    // 正在pk的对战列表
    public List<GameInfo> pkList;

    public PkRankConfig pkRankConfig;
}
