/*
 * Response of the reward query for one slot, carrying the reward's type, item id, name, count,
 * per-platform urls and the claimer. Identity is reduced to the slot position: equals and hashCode
 * both read pos alone, so results with the same pos count as equal in hash sets and maps even when
 * their room, occurrence or reward differ.
 */
package com.melnotia.maimai.luckybox.bean;

import java.io.Serializable;

/**
 * 福袋领取结果响应
 */
public class LuckyBoxRewardResult implements Serializable {

    private long occurId;
    private long roomId;
    private long uid;
    private short pos;
    private int rewardType;
    private long rewardItemId;
    private String iosUrl;
    private String androidUrl;
    private String rewardName;
    private long num;
    private long drawUid;
    private String nick;

    /**
     * Only another LuckyBoxRewardResult can be equal; null and other types give false through
     * instanceof. For example, a result with pos 3 in room 10 equals one with pos 3 in room 20.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof LuckyBoxRewardResult){
            return pos == ((LuckyBoxRewardResult) obj).pos;
        }
        return false;
    }

    /**
     * Returns the short pos widened to int, which keeps it consistent with equals because equal
     * positions give equal hashes; pos 3 hashes to 3, and a negative pos gives a negative hash.
     */
    @Override
    public int hashCode() {
        return pos;
    }

    public long getOccurId() { return occurId; }
    public void setOccurId(long occurId) { this.occurId = occurId; }
    public long getRoomId() { return roomId; }
    public void setRoomId(long roomId) { this.roomId = roomId; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public short getPos() { return pos; }
    public void setPos(short pos) { this.pos = pos; }
    public int getRewardType() { return rewardType; }
    public void setRewardType(int rewardType) { this.rewardType = rewardType; }
    public long getRewardItemId() { return rewardItemId; }
    public void setRewardItemId(long rewardItemId) { this.rewardItemId = rewardItemId; }
    public String getIosUrl() { return iosUrl; }
    public void setIosUrl(String iosUrl) { this.iosUrl = iosUrl; }
    public String getAndroidUrl() { return androidUrl; }
    public void setAndroidUrl(String androidUrl) { this.androidUrl = androidUrl; }
    public String getRewardName() { return rewardName; }
    public void setRewardName(String rewardName) { this.rewardName = rewardName; }
    public long getNum() { return num; }
    public void setNum(long num) { this.num = num; }
    public long getDrawUid() { return drawUid; }
    public void setDrawUid(long drawUid) { this.drawUid = drawUid; }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
