package com.melnotia.maimai;

import androidx.annotation.LayoutRes;

/**
 * A room's bottom panel (the gift panel, the music list) of the given layout: a touch outside
 * closes it, and it takes the app's messages while it is shown.
 */
public abstract class BottomPanelDialog extends BottomDialog {
    private final int layoutId;

    protected BottomPanelDialog(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    public boolean canceledOnTouchOutside() {
        return true;
    }

    @Override
    public boolean bindMessages() {
        return true;
    }
}
