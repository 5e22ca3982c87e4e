/*
 * Keeps wallet data in private fields, each with a paired getter and setter. extraUrls and the
 * fields of the nested ExtraUrl are public and used directly. The setters store values exactly as
 * given, with no checks, so a null list or a zero ratio passes through unchanged. toString builds
 * a one-line text from the private fields.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;
import java.util.List;

public class WalletData implements Serializable{
    private long mcoin;//我的钻石
    private int minRechargeAmount;//最小充值金额
    private boolean actStatus;//是否开启首冲活动入口  true = 开启
    /**
     * getRechargeProducts returns this same reference, so changing the returned list changes this
     * object's list.
     */
    private List<RechargeProductsItem> rechargeProducts;
    private long mmId;
    private String nickname;
    private String avatar;
    private long costToYuan;//钻石与人民币比例数值
    private long mcoinToYuan;//银币与人民币比例数值

    /**
     * Public and without accessors, unlike the fields above, so callers read and assign it
     * directly.
     */
    public List<ExtraUrl> extraUrls;

    public void setMcoin(long mcoin) {
        this.mcoin = mcoin;
    }

    public long getMcoin() {
        return mcoin;
    }

    public void setMinRechargeAmount(int minRechargeAmount) {
        this.minRechargeAmount = minRechargeAmount;
    }

    public int getMinRechargeAmount() {
        return minRechargeAmount;
    }

    public void setActStatus(boolean actStatus) {
        this.actStatus = actStatus;
    }

    public boolean isActStatus() {
        return actStatus;
    }

    /**
     * Stores the caller's list reference itself; no copy is made here.
     */
    public void setRechargeProducts(List<RechargeProductsItem> rechargeProducts) {
        this.rechargeProducts = rechargeProducts;
    }

    public List<RechargeProductsItem> getRechargeProducts() {
        return rechargeProducts;
    }

    public void setMmId(long mmId) {
        this.mmId = mmId;
    }

    public long getMmId() {
        return mmId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setCostToYuan(long costToYuan) {
        this.costToYuan = costToYuan;
    }

    public long getCostToYuan() {
        return costToYuan;
    }

    public void setMcoinToYuan(long mcoinToYuan) {
        this.mcoinToYuan = mcoinToYuan;
    }

    public long getMcoinToYuan() {
        return mcoinToYuan;
    }

    /**
     * The text starts with "Data{" rather than the class name. Every value, numbers and booleans
     * included, sits inside single quotes: mcoin 5 prints as mcoin = '5'.
     */
    @Override
    public String toString() {
        return
                "Data{" +
                        "mcoin = '" + mcoin + '\'' +
                        ",minRechargeAmount = '" + minRechargeAmount + '\'' +
                        ",actStatus = '" + actStatus + '\'' +
                        ",rechargeProducts = '" + rechargeProducts + '\'' +
                        ",mmId = '" + mmId + '\'' +
                        ",nickname = '" + nickname + '\'' +
                        ",avatar = '" + avatar + '\'' +
                        ",costToYuan = '" + costToYuan + '\'' +
                        ",mcoinToYuan = '" + mcoinToYuan + '\'' +
                        "}";
    }

    /**
     * A static nested type, so an instance needs no enclosing WalletData. Each entry holds a url,
     * a banner and two int codes.
     */
    public static class ExtraUrl implements Serializable{

        public String url;
        public String banner;
        public int urlType; //0外部，1内部
        public int agreement; //1协议


    }
}
