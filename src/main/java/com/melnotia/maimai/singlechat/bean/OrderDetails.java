/*
 * Serializable chat order record shared by the single chat classes. The CLOSE_ constants are the
 * values closeReason can hold. The exposed fields carry the stream channel, token, price,
 * duration, status and the user info of both parties. SingleChatFloatWindow reads status as 1
 * while accepting and 2 while chatting.
 */
package com.melnotia.maimai.singlechat.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderDetails implements Serializable {

    /**
     * 结束原因，见 {@link #closeReason}
     */
    public static final int CLOSE_ERROR = 0;
    /**
     * 观众主动挂断
     */
    public static final int CLOSE_VISIT_OFF = 1;
    /**
     * 主播主动挂断
     */
    public static final int CLOSE_HOST_OFF = 2;
    /**
     * Codes 3 to 8 carry no description here; they continue the closeReason series after the two
     * hang-up cases.
     */
    public static final int CLOSE_VISIT_IDLE = 3;
    public static final int CLOSE_HOST_IDLE = 4;
    public static final int CLOSE_BALANCE_NOTENOUGH = 5;
    public static final int CLOSE_VISIT_CANCEL = 6;
    public static final int CLOSE_ACCEPTING_EXPIRED = 7;
    public static final int CLOSE_HOST_REFUSED = 8;
    /**
     * 通道id
     */
    @Expose
    public String streamChannel;

    @Expose
    public String accessToken;

    /**
     * 价格
     */
    @Expose
    public int price;
    /**
     * 聊天订单id
     */
    @Expose
    public long orderId;
    /**
     * 弹窗内容
     */
    @Expose
    public NotifyDialogText dialog;

    @Expose
    public int balanceInsufficient;
    /**
     * 链接结束原因
     */
    @Expose
    public int closeReason;
    /**
     * 聊天持续时间
     */
    @Expose
    public int durationSeconds;
    /**
     * 当前状态
     */
    @Expose
    public int status;
    /**
     * 访客信息
     */
    @Expose
    public ChatUserInfo visit;
    /**
     * 主播信息
     */
    @Expose
    public ChatUserInfo host;
}
