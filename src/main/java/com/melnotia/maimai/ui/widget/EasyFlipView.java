/*
 * Flips between two child faces with a two-part turn around the Y axis. The view turns to 90
 * degrees, where it is edge-on. It then swaps the visible child, jumps to -90 and turns back to 0,
 * so the new face rotates into view. backSide records which face is showing, and showFaces applies
 * that once inflation has added the children.
 */
package com.melnotia.maimai.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two faces: the layout's first child is the back, the second the front, which shows first. flip turns
 * the card over to the other face.
 */
public class EasyFlipView extends FrameLayout {
    private static final long HALF_TURN_MS = 200;
    private boolean flipEnabled = true;
    private boolean backSide;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so this is where the front is first shown and the
        // back hidden.
        showFaces();
    }

    public View getBackLayout() {
        return getChildAt(0);
    }

    public View getFrontLayout() {
        return getChildAt(1);
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    public boolean isBackSide() {
        return backSide;
    }

    public void flip() {
        if (!flipEnabled) {
            return;
        }
        animate().rotationY(90).setDuration(HALF_TURN_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap happens at the edge-on midpoint, so the change of child cannot be seen.
                backSide = !backSide;
                showFaces();
                setRotationY(-90);
                // The view's animator is reused, so clearing the listener stops the end of the
                // second half from starting another swap.
                animate().rotationY(0).setDuration(HALF_TURN_MS).setListener(null);
            }
        });
    }

    private void showFaces() {
        // With fewer than two children nothing is shown or hidden.
        if (getChildCount() >= 2) {
            getBackLayout().setVisibility(backSide ? VISIBLE : GONE);
            getFrontLayout().setVisibility(backSide ? GONE : VISIBLE);
        }
    }
}
