/*
 * Callbacks around a rotation: before it starts, while its ValueAnimator runs, and at the end with
 * the selected index and tag.
 */
package com.melnotia.maimai.baijia.listener;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public interface RotateListener {

    void rotateBefore(ImageView view);

    void rotating(ValueAnimator animator);

    void rotateEnd(int selected, String selectedTag);

}
