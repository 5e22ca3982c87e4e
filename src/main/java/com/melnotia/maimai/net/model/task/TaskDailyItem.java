/*
 * Serializable entry in a daily list, holding its order, reward list, status code and image
 * string. Named constants 1 to 4 cover the status codes.
 */
package com.melnotia.maimai.net.model.task;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class TaskDailyItem implements Serializable {
    public static final int USERSTATUS_GOT = 1;//已领取
    public static final int USERSTATUS_DONE = 2;//已达成但没领取
    public static final int USERSTATUS_NOT_GET = 3;//未达成
    public static final int USERSTATUS_MISS = 4;//错过

    public int order;
    public List<Reward> rewardList;
    /**
     * Meant to hold one of the USERSTATUS_ constants. The default 0 matches none of them.
     */
    public int userStatus;
    public String img;

    @Override
    public String toString() {
        // Prints only order and userStatus, leaving out the rewards and the image.
        return "TaskDailyItem{" +
                "order=" + order +
                ", userStatus=" + userStatus +
                '}';
    }
}
