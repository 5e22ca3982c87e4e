package com.melnotia.maimai.net.model.user;

import java.io.Serializable;

public class UserIconBean implements Serializable {
    //1:vip 2:等级 3.贵族 4.活动 5兲里  6~14守护 15~24徽章 25.符号 26.性别
    // 27.礼物铭文 28~34送礼物榜前7 35.进场 36.芝麻(魅力值) 37.榜一守护 38.粉丝榜 39.达人 40.粉丝颗粒 41.粉丝牌子
    // 42号码标签 43脉脉娃娃 44紫钻礼物
    public int type;//类型
    /**
     * Priority among a user's icons; ties are not resolved in this class.
     */
    public int order;//优先级
    public String icon;

    public String value;

}
