/*
 * Holder for a numeric uri and a Gson JsonObject. toString labels the JsonObject as data.
 */
package com.melnotia.maimai.net.websocket;

import com.google.gson.JsonObject;

/**
 * @fileName: NotifyResult
 */
public class NotifyResult {

    public long uri;
    public JsonObject command;

    @Override
    public String toString() {
        return "NotifyResult{" +
                "uri=" + uri +
                ", data=" + command +
                '}';
    }
}
