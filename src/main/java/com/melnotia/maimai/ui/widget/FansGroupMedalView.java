/*
 * Builds a medal row in code: a 16 dp icon, a white 10 sp name and a second 16 dp icon on a purple
 * background. setData hides the row when the medal is null. Otherwise it shows the row, loads both
 * icons through ImageLoader2 and sets the name. FansMemberMedalView uses the protected nameView to
 * add a level.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.net.model.user.FansGroupMedal;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/**
 * A fan group's medal: its left icon, its name and its right icon; hidden without a medal.
 */
public class FansGroupMedalView extends LinearLayout {
    private final ImageView leftIcon;
    protected final TextView nameView;
    private final ImageView rightIcon;

    public FansGroupMedalView(Context context) {
        this(context, null);
    }

    public FansGroupMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x8E, 0x24, 0xAA));
        // Converts 16 dp to pixels; e.g. density 2.0 gives 32 px.
        int size = Math.round(16 * getResources().getDisplayMetrics().density);
        leftIcon = new ImageView(context);
        addView(leftIcon, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        // setTextSize without a unit is in sp.
        nameView.setTextSize(10);
        addView(nameView);
        rightIcon = new ImageView(context);
        addView(rightIcon, new LayoutParams(size, size));
    }

    public void setData(FansGroupMedal medal) {
        if (medal == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // ImageLoader2 skips the icons when the screen is finishing, but the name is still set.
        ImageLoader2.load(getContext(), leftIcon, medal.leftIcon);
        ImageLoader2.load(getContext(), rightIcon, medal.androidRightIcon);
        nameView.setText(medal.name);
    }
}
