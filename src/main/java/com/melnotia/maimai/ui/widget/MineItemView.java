package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dallevex.keke.R;

/**
 * A row of the "me" page: its icon (android:drawableStart) and title (android:text); the page handles its click.
 */
public class MineItemView extends TextView {

    public MineItemView(Context context) {
        this(context, null);
    }

    public MineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
    }

    /** A red dot at the row's end. */
    public void showRedDot() {
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], getResources().getDrawable(R.drawable.ic_home_red_dot), d[3]);
    }

    public void hideRedDot() {
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], null, d[3]);
    }
}
