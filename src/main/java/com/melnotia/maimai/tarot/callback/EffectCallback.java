package com.melnotia.maimai.tarot.callback;

import com.opensource.svgaplayer.SVGACallback;

/** A seat effect's callbacks, each doing nothing unless overridden. */
public class EffectCallback implements SVGACallback {
    @Override
    public void onPause() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onStep(int frame, double percentage) {
    }
}
