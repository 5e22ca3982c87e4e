package com.melnotia.maimai.base;

/** The server-call observer under the name part of the screens use. */
public class HttpCallback<T> extends ResponseCallback<T> {
}
