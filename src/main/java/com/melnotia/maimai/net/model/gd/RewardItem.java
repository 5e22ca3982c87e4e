/*
 * Holds one reward entry with a rare flag, uuid, multi value and Reward.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;

public class RewardItem implements Serializable {
    public boolean rare;
    public String uuid;
    public int multi;
    public Reward reward;

    /**
     * Items with the same uuid are equal whatever their reward, two null uuids also count as
     * equal, and hashCode gives 0 for null to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RewardItem that = (RewardItem) o;

        return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }
}
