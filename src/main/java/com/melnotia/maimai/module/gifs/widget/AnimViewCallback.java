/*
 * Receives notice when an animation starts and when it stops.
 */
package com.melnotia.maimai.module.gifs.widget;

public interface AnimViewCallback {
    void onStart();

    void onStop();
}
