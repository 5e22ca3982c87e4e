/*
 * Holds one activity, with its publisher in user and its conditions in requireList. Two items are
 * equal, and hash alike, whenever activityId matches, whatever the other fields hold.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;
import java.util.List;

public class ActivityItem implements Serializable {

    /**
     * These short codes widen to int when compared with the int activityType and status fields.
     */
    public static final short TYPE_USER = 1;
    public static final short TYPE_OFFICIAL = 2;

    public static final short STATUS_NORMAL = 1;
    public static final short STATUS_USER_CANCEL = 2;
    public static final short STATUS_OFFICIAL_CANCEL = 3;

    public long activityId;
    public int activityType; // 1:用户，2：官方
    public String topic;
    public String activityImgUrl;
    public long startTime;
    public String description;
    public String jumpUrl;
    public long roomId;
    public int totalJoin;

    public int status;
    public boolean started;
    public ActivityUser user;
    public List<ActivityRequire> requireList;
    public long createTime;
    public boolean joined;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityItem item = (ActivityItem) o;

        return activityId == item.activityId;

    }

    /**
     * Folds the high 32 bits of activityId into the low 32 bits, the same way Long.hashCode does.
     * For example, activityId 0x100000002 gives 2 ^ 1 = 3.
     */
    @Override
    public int hashCode() {
        return (int) (activityId ^ (activityId >>> 32));
    }
}
