package com.melnotia.maimai.net.model.pay;

/**
 * 我的收入实体类
 */

public class WalletIncome {

    // 昨日钻石收益
    public long yesterdayChatBrokerage;

    // 昨日星光收益
    public long yesterdayGiftBrokerage;

    // 昨日主播收益
    public long yesterdayRoomBrokerage;

    // 紫晶余额
    public long amethystBalance;

    // 是否可以提现
    public boolean canDraw;

    // 用于提现的开关，关闭则前往亲友群提示
    public boolean open;

    // 用于不同情况下的返回值提示的说明
    public String tip;

    // 用于提现的链接
    public String url;

    // 钻石收益
    public long mCoinBalance;

}
