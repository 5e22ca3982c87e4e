package com.melnotia.maimai.net.model.jce;

/**
 * 禁言通知
 */
public class SilentNotify {

    /**
     * boolean
     * 是否禁言
     */
    public boolean silent;

    /**
     * silentAt
     * 禁言截止时间戳
     */
    public int silentAt;

    /**
     * uid
     * 被禁言用户 uid
     */
    public long uid;

    /**
     * silentContent
     * 禁言文字内容
     */
    public String silentContent;
}
