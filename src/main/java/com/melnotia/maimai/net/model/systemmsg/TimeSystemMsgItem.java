/*
 * Message entry that carries only a date string.
 */
package com.melnotia.maimai.net.model.systemmsg;

/**
 * @fileName: TimeSystemMsgItem
 * @fileDescription: 日期
 */
public class TimeSystemMsgItem extends SystemMsgItem{

    /**
     * Separate from the parent's private date field. getDate reads the parent's field, not this
     * one.
     */
    public String date;

    public TimeSystemMsgItem(String date) {
        this.date = date;
    }
}
