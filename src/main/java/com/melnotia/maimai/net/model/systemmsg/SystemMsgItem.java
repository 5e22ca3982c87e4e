/*
 * Serializable bean for one message entry, with cover, date, title, content and url strings, a
 * type code, an id, a push time and a receive id, each with a plain getter and setter. isImageText
 * classifies the entry from its type code, and toString dumps every field.
 */
package com.melnotia.maimai.net.model.systemmsg;

import java.io.Serializable;

/**
 * @fileName: SystemMsgItem
 * @fileDescription: 系统消息item
 */
public class SystemMsgItem implements Serializable {

    private String cover;

    private String date;

    /**
     * Type code read by isImageText. On a fresh instance it stays 0.
     */
    private int msgType;

    private long msgId;

    private long pushTime;

    private String title;

    private String content;

    private String url;

    private long receiveId;

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setReceiveId(long receiveId) {
        this.receiveId = receiveId;
    }

    public long getReceiveId() {
        return receiveId;
    }

    /**
     * True only when the type code is 2. Any other value, including the default 0, gives false.
     */
    public boolean isImageText(){
        return msgType == 2;
    }

    @Override
    public String toString() {
        // The label reads ListItem, not the class name, and every value, numbers included, is
        // wrapped in single quotes. A msgId of 5 prints as msgId = '5', and a null title prints as
        // title = 'null'.
        return
                "ListItem{" +
                        "cover = '" + cover + '\'' +
                        ",date = '" + date + '\'' +
                        ",msgType = '" + msgType + '\'' +
                        ",msgId = '" + msgId + '\'' +
                        ",pushTime = '" + pushTime + '\'' +
                        ",title = '" + title + '\'' +
                        ",content = '" + content + '\'' +
                        ",url = '" + url + '\'' +
                        ",receiveId = '" + receiveId + '\'' +
                        "}";
    }
}
