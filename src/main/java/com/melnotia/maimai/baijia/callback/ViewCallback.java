/*
 * Callbacks an implementer receives to start a ValueAnimator, set up an ImageView, and show a
 * message built from a resource id and text.
 */
package com.melnotia.maimai.baijia.callback;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public interface ViewCallback {

    void startAnimation(ValueAnimator valueAnimator);

    void setImage(ImageView imageView);

    void showMessage(int resId, String msg);

}
