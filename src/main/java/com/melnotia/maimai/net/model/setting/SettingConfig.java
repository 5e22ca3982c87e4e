package com.melnotia.maimai.net.model.setting;

import java.io.Serializable;

/**
 * @fileName: SettingConfig
 * @fileDescription: 个人设置相关字段
 */
public class SettingConfig implements Serializable {
    /**
     * Fields are public and mutable; on a new instance the switches are false and the levels 0.
     */
    public boolean rankHide;//排行榜隐藏开关：true关闭，false开启
    public int rankHideLevel;//等级隐藏到多少级
    public boolean showNickColor;//是否显示昵称颜色开关
    public int showNickColorLevel;//显示昵称颜色到多少级
    public boolean gameBroadcastHide;//个人战绩开关
    public boolean partyFansPush;//粉丝推送开关
}
