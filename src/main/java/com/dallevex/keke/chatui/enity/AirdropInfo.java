/*
 * Plain holder for one airdrop popularity message: id, texts, popularity count, sender and
 * receiver info, and a room id; it has no logic.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.AirdropUserInfo;

/**
 * 空投消息解析对象 [人气值消息]
 */
public class AirdropInfo {

    /** 空投ID **/
    public long airdropId;
    /** 描述 **/
    public String description;
    /** 标题 **/
    public String title;
    /** 人气值 **/
    public int count;
    /** 发送者信息 **/
    public AirdropUserInfo sender;
    /** 领取者信息 **/
    public AirdropUserInfo receiver;

    public long roomId;
}
