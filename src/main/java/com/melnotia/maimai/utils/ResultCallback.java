package com.melnotia.maimai.utils;

/** The answer of a dialog or a step: a code and a message. */
public interface ResultCallback<A, B> {
    void onCallback(A code, B message);
}
