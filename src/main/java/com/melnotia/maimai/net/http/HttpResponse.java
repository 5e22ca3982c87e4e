/*
 * Gson fills this envelope for each call with the data type that MaiMaiAgent asks for; isOk looks
 * at code alone, ignoring success.
 */
package com.melnotia.maimai.net.http;

/** The server's reply envelope: {"code":200,"success":true,"message":"...","data":...}. */
public class HttpResponse<T> {
    public int code;
    public boolean success;
    public String message;
    public T data;

    public static boolean isOk(int code) {
        return code == 200;
    }

    public boolean isOk() {
        return isOk(code);
    }
}
