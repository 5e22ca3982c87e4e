/*
 * Builds a title bar in code as a RelativeLayout: a back text at the start, a single-line title in
 * the centre, and a text action and an image action that share the end. A back click goes to the
 * listener when one is set; otherwise it goes to the back handling of the hosting Activity, found
 * by unwrapping the context. Both end views start hidden. Each appears only once it is given
 * non-empty text or a non-zero image resource, and one click listener serves both.
 */
package com.melnotia.maimai.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a back button (finishing the screen unless a listener is set), the title,
 * and an optional text or image action at the end.
 */
public class HeadView extends RelativeLayout {
    private final TextView backView;
    private final TextView titleView;
    private final TextView rightTv;
    private final ImageView rightImg;
    /**
     * Null makes the back button fall back to the Activity's onBackPressed.
     */
    private View.OnClickListener backListener;

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every horizontal padding is 12dp, converted to pixels once here.
        int pad = dp(12);
        backView = new TextView(context);
        backView.setText("‹");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        backView.setGravity(Gravity.CENTER);
        backView.setPadding(pad, 0, pad, 0);
        // The listener is looked up on each click, so setBackListener can be called at any time.
        // If no Activity is found in the context chain, the click does nothing.
        backView.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.onClick(v);
            } else {
                Activity activity = activity();
                if (activity != null) activity.onBackPressed();
            }
        });
        LayoutParams backLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backLp.addRule(ALIGN_PARENT_START);
        addView(backView, backLp);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres the title on the whole bar, whether or not the back button is
        // visible.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);

        rightTv = new TextView(context);
        rightTv.setGravity(Gravity.CENTER);
        rightTv.setPadding(pad, 0, pad, 0);
        rightTv.setVisibility(GONE);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_END);
        addView(rightTv, rightLp);

        // The image action gets the same end rule and is added after the text action, so both sit
        // in one spot and the image draws above the text if both are shown.
        rightImg = new ImageView(context);
        rightImg.setPadding(pad, 0, pad, 0);
        rightImg.setVisibility(GONE);
        LayoutParams imgLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        imgLp.addRule(ALIGN_PARENT_END);
        addView(rightImg, imgLp);

        // A minimum height given by the layout is kept; without one, the bar is at least 48dp
        // tall.
        if (getMinimumHeight() == 0) setMinimumHeight(dp(48));
    }

    /**
     * Converts dp to pixels by the display density, rounded; for example, 12dp at density 2.75
     * gives 33.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Unwraps ContextWrapper base contexts until it reaches an Activity, and returns null if the
     * chain ends without one, as with an application context.
     */
    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * GONE also removes the back button's width; the title stays centred on the bar.
     */
    public void setCanBack(boolean canBack) {
        backView.setVisibility(canBack ? VISIBLE : GONE);
    }

    public void setBackListener(View.OnClickListener listener) {
        backListener = listener;
    }

    /** Empty text hides the end text action. */
    public void setRightTv(CharSequence text) {
        // Null or empty text hides the view, so passing null removes the action.
        rightTv.setText(text);
        rightTv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Both end views get the same listener, so whichever one is visible triggers it.
     */
    public void setRightTvAction(View.OnClickListener listener) {
        rightTv.setOnClickListener(listener);
        rightImg.setOnClickListener(listener);
    }

    /** 0 hides the end image action. */
    public void setRightImg(int resId) {
        rightImg.setImageResource(resId);
        rightImg.setVisibility(resId == 0 ? GONE : VISIBLE);
    }
}
