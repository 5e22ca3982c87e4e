/*
 * Animation contract: start inside a ViewGroup, stop, track a playing flag, and notify registered
 * callbacks.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.view.ViewGroup;

public interface AnimView {
    void addTaskCallback(AnimViewCallback animViewCallback);

    void startAnim(ViewGroup viewGroup);

    void stopAnim();

    boolean isPlaying();

    void setPlaying(boolean z);
}
