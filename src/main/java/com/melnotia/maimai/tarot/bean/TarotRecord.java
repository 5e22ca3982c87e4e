package com.melnotia.maimai.tarot.bean;

/** One of the user's past tarot games: when (seconds), won (1) or not, and its text. */
public class TarotRecord {
    private long createTime;
    private int result;
    private String message;

    public long getCreateTime() {
        return createTime;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
