package com.melnotia.maimai.vote.float_;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.floatingview.FloatingView;
import com.melnotia.maimai.floatingview.MagnetViewListener;

/** The room's floating vote button (VoteView): the leading candidate and votes; a tap opens the vote. */
public final class VoteFloatView extends FloatingView {
    private static final VoteFloatView INSTANCE = new VoteFloatView();

    public static VoteFloatView getInstance() {
        return INSTANCE;
    }

    /** Makes the button, not shown yet. */
    public void attach() {
        add();
    }

    public void setListener(MagnetViewListener listener) {
        listener(listener);
    }

    public void show(FragmentActivity activity) {
        add();
        if (activity != null) {
            attach(activity);
        }
    }

    public void hide(FragmentActivity activity) {
        if (activity != null) {
            detach(activity);
        }
    }

    public View getFloatView() {
        return mEnFloatingView;
    }

    /** Where the button is on the screen; empty while it isn't shown. */
    public Rect getRect() {
        Rect rect = new Rect();
        if (mEnFloatingView != null && mEnFloatingView.getParent() != null) {
            mEnFloatingView.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    @Override
    protected void ensureMiniPlayer(Context context) {
        if (mEnFloatingView != null) {
            return;
        }
        mEnFloatingView = new VoteView(AppContext.get());
        mEnFloatingView.setLayoutParams(getParams());
        addFloatingView(mEnFloatingView);
    }
}
