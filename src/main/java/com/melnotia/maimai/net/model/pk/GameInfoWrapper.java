/*
 * Groups a list of GameInfo with a UserCombatInfo and a PkRankConfig in one object.
 */
package com.melnotia.maimai.net.model.pk;

import java.util.List;

public class GameInfoWrapper {

    // 正在pk的对战列表
    public List<GameInfo> pkList;

    // 当前用户的战力信息
    public UserCombatInfo userCombatInfo;

    // 战力排行榜入口配置
    public PkRankConfig pkRankConfig;
}
