package com.melnotia.maimai.base;

/** The server-call observer under the name part of the screens use. */
public class BaseObserver<T> extends ResponseCallback<T> {
}
