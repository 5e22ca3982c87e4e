package com.melnotia.maimai.ui;

import android.graphics.RectF;

/** A rect given from its start edge to its end edge, so right to left in RTL layouts. */
public class RTLRectF extends RectF {
    public RTLRectF(float start, float top, float end, float bottom) {
        super(start, top, end, bottom);
    }

    public float getStart() {
        return left;
    }
}
