package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class Reward implements Serializable {
    public long rewardId; //reward ID, like gift ID
    public int rewardType; //Reward type: 0=cash prize, 1=energy value, 2=continuum prop, 3=1PT diamond, other prop IDs
    public String rewardTypeName;
    public String rewardName;
    public int amount; //Number of rewards
    public String desc; //Prize description
    public int num; //Prize quantity
    public String img; //Reward image address
    public String unit;
    public String effectUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reward reward = (Reward) o;

        return rewardId == reward.rewardId;

    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, keeping it consistent with equals on rewardId.
        return (int) (rewardId ^ (rewardId >>> 32));
    }

}
