/*
 * Notify model for a chat state change. It holds a STATE_ status, the related order and its id,
 * and prints itself as JSON through JsonUtils.
 */
package com.melnotia.maimai.singlechat.notify;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.utils.JsonUtils;

import java.io.Serializable;

/**
 * 通用notify模型：接单、进行中、已结束三种状态共用
 */
public class ChatStateNotify implements Serializable {
    public static final int STATE_ACCEPTING = 1; // 正在接单
    public static final int STATE_CHATTING = 2;// 聊天正在进行中
    public static final int STATE_CLOSED = 3;// 聊天已结束

    public int status;
    @Expose
    public OrderDetails order;
    public long orderId;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
