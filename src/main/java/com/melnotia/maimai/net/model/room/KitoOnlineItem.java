/*
 * Describes one gift that lights up with online time: its icons before and after lighting, count,
 * countdown, activation status, required online seconds and the Reward it grants.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class KitoOnlineItem implements Serializable {

    public long giftId;
    public String giftName;
    public String giftUrl; //图片地址;
    public String greyIcon; //礼物点亮前icon;
    public String lightIcon; //礼物点亮icon;
    public int num; //礼物数量
    public int countDownSeconds; //倒计时，单位为秒
    public int status;//点亮状态：0=未激活，1=已激活
    public int requiredSeconds; //获取剔除奖励所需要的在线秒数，相连之和
    public Reward reward; //奖励信息

    @Override
    public String toString() {
        // Prints only the id, image URL, status and countdown, and leaves out the names, icons,
        // count and reward.
        return "KitoOnlineItem{" +
                "giftId=" + giftId +
                ", giftUrl='" + giftUrl + '\'' +
                ", status=" + status +
                ", countDownSeconds=" + countDownSeconds +
                '}';
    }
}
