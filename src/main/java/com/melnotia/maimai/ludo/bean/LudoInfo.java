/*
 * Holds the state of one ludo game, such as countdown, dice, amounts, balances and config, plus
 * the seated players in playerMap. The helpers read only playerMap and treat a null map as a game
 * with no players. isInGameWithUid and getUserFromUid scan it by uid, while getNextUser walks
 * seats 1 to 4. isInGameWithMe applies the uid check to the current session uid.
 */
package com.melnotia.maimai.ludo.bean;

import com.melnotia.maimai.UserSessionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class LudoInfo {

    public int countDown;//倒计时秒数

    public int state;//状态

    public int dice;//骰子点数

    public List<Integer> seats;

    public int amount;//房间金币面值

    public int totalAmount;//总金币价值

    public long gameId;//本局游戏号

    public long roundUid;//当前回合玩家uid

    public long starterUid;//先手玩家uid

    public boolean open;

    public long balance;//用户金币余额

    public long ticketBalance;//用户门票余额

    public boolean useTicket;//是否使用门票

    public long todayIncome;//今日收入

    public LudoGameConfig config;

    /**
     * False whenever the session uid matches no player in playerMap.
     */
    public boolean isInGameWithMe() {
        return isInGameWithUid(UserSessionHelper.getUid2());
    }

    /**
     * 判断某个用户当前是否在游戏中
     *
     * @param uid uid
     * @return true or false
     */
    public boolean isInGameWithUid(long uid) {
        // A null map means no players, so the answer is false.
        if (null != playerMap) {
            for (Map.Entry<Integer, LudoUser> entry : playerMap.entrySet()) {
                if (entry.getValue().uid == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keys are seat numbers; getNextUser reads only keys 1 to 4, while the other helpers see every
     * entry.
     */
    public Map<Integer, LudoUser> playerMap;

    /**
     * Returns the first player with a matching uid in the map's iteration order, or null when the
     * map is null or no player matches.
     */
    @Nullable
    public LudoUser getUserFromUid(long uid) {
        if (null != playerMap) {
            for (Map.Entry<Integer, LudoUser> entry : playerMap.entrySet()) {
                if (entry.getValue().uid == uid) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }


    @Nullable
    public LudoUser getNextUser(long uid) {
        LudoUser nextUser = null;
        // Zero means the uid's seat is not yet found; seats start at 1, so 0 is never a real seat.
        int position = 0;
        if (null != playerMap) {
            // 两轮遍历座位1-4，找到该用户之后的第一个玩家（越过末尾时回到开头）
            for (int i = 0; nextUser == null && i < 2; i++) {
                // Example: players at seats 2 and 4 with uid at 4; pass one finds seat 4 with
                // nothing after it, then pass two returns seat 2. A lone player is returned as its
                // own next user, and an unseated uid gives null.
                for (int position2 = 1; position2 <= 4; position2++) {
                    LudoUser user = playerMap.get(position2);
                    if (position > 0) {
                        if (null != user) {
                            nextUser = user;
                            break;
                        }
                    } else if (null != user && user.uid == uid) {
                        position = position2;
                    }
                }
            }
        }
        return nextUser;
    }

    /**
     * Copies the values into a new list in the map's iteration order, which need not be seat
     * order; returns null, not an empty list, when the map is null.
     */
    @Nullable
    public List<LudoUser> userList() {
        if (null != playerMap) {
            List<LudoUser> users = new ArrayList<>();
            for (Map.Entry<Integer, LudoUser> entry : playerMap.entrySet()) {
                users.add(entry.getValue());
            }
            return users;
        }
        return null;
    }

}
