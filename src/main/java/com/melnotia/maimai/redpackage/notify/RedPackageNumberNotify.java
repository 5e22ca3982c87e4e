/*
 * Notification whose nested LuckyGoldInfo carries only a room id; the outer field is null until
 * assigned.
 */
package com.melnotia.maimai.redpackage.notify;

import java.io.Serializable;

/** 房间红包数量通知 */
public class RedPackageNumberNotify implements Serializable {

    public LuckyGoldInfo luckyGoldInfo;

    public static class LuckyGoldInfo implements Serializable{

        public long roomId;

    }
}
