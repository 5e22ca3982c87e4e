/*
 * Gson-exposed model of an incoming chat request. It carries the order id, the visitor and the
 * price, converts into an OrderDetails, and prints itself as JSON.
 */
package com.melnotia.maimai.singlechat.notify;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.singlechat.bean.ChatUserInfo;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.utils.JsonUtils;

import java.io.Serializable;

public class ChatRequestNotify implements Serializable {
    @Expose
    public long orderId;
    @Expose
    public ChatUserInfo visit;
    @Expose
    public int price;

    /**
     * Builds a new OrderDetails holding only orderId, visit and price; visit is the same object,
     * not a copy. Every other field keeps its default of 0 or null, so host is null, and
     * SingleChatFloatWindow will not show for such an order.
     */
    public OrderDetails convert() {
        OrderDetails details = new OrderDetails();

        details.orderId = this.orderId;
        details.visit = this.visit;
        details.price = this.price;

        return details;
    }

    @Override
    public String toString() {
        // Prints as JSON through JsonUtils.
        return JsonUtils.toJson(this);
    }
}
