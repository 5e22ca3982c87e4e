/*
 * Wraps raw body bytes and decodes them as UTF-8 text on request.
 */
package com.melnotia.maimai.net.websocket;

import java.nio.charset.Charset;

/**
 * @fileName: ResponseBody
 */
public class ResponseBody {

    byte[]content;

    /**
     * Stores the given array itself, not a copy.
     */
    public static ResponseBody create(byte[] content){
        ResponseBody responseBody = new ResponseBody();
        responseBody.content = content;
        return responseBody;
    }

    /**
     * Decodes again on every call. Malformed byte sequences become replacement characters instead
     * of an error.
     */
    public final String string() {
        return new String(content, Charset.forName("UTF-8"));
    }

    @Override
    public String toString() {
        return "ResponseBody{" +
                "content=" + string() +
                '}';
    }
}
