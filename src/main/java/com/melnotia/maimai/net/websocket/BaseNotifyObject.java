/*
 * Generic notification envelope with a status code, message, success flag, typed payload, command
 * and message id. Every field is marked @Expose for Gson.
 */
package com.melnotia.maimai.net.websocket;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.utils.JsonUtils;

/**
 * @fileName: BaseNotifyObject
 */
public class BaseNotifyObject<T> {

    @Expose
    public int code;

    @Expose
    public String message;

    @Expose
    public boolean success;

    @Expose
    public T data;

    @Expose
    public long command;

    @Expose
    public int messageId;

    /**
     * Renders the whole object, payload included, as JSON through JsonUtils.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
