/*
 * Serializable per-user settings behind getters and setters: a match push value, a follow-join
 * value, an audio type and mode as strings, and an audio return switch where 1 means on.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class UserConfig implements Serializable {
    /**
     * 新鲁速配
     */
    private int matchPush;

    public int getMatchPush() {
        return matchPush;
    }

    public void setMatchPush(int matchPush) {
        this.matchPush = matchPush;
    }

    /**
     * 收到消息，关注主播，主播在播自动加入
     */
    private int followJoin;

    public int getFollowJoin() {
        return followJoin;
    }

    public void setFollowJoin(int followJoin) {
        this.followJoin = followJoin;
    }


    /**
     * 开麦类型
     * AUDIO_PUSH_POS = 0
     * AUDIO_PUSH_ALL = 1
     * AUDIO_PUSH_FRIENDS = 2
     */
    private String audioType;

    /**
     * audioType is held as a String although its comment lists the codes 0, 1 and 2, so callers
     * get text back and must parse or compare it as such.
     */
    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    private String audioMode;

    public String getAudioMode() {
        return audioMode;
    }

    public void setAudioMode(String audioMode) {
        this.audioMode = audioMode;
    }

    /**
     * 返听 1：开启
     */
    private int audioReturn;

    public int getAudioReturn() {
        return audioReturn;
    }

    public void setAudioReturn(int audioReturn) {
        this.audioReturn = audioReturn;
    }
}
