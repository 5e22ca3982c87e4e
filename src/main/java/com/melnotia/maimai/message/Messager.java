package com.melnotia.maimai.message;

/**
 * Contract for a message channel used as bind, send, then unbind.
 */
public interface Messager {
    void bind();

    void sendMessage(Object message);

    void unbind();
}
