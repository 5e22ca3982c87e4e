/*
 * Rebuilds a horizontal row of badge views from scratch on each call. setLevels adds an optional
 * icon and up to two coloured level pills; setIcon adds one image per listed icon. Both clear the
 * row first, so the last call wins. addIcon and addLevel build each child at fixed dp sizes with a
 * 3dp end margin.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.net.model.user.UserIconBean;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A user's badges in a row: either the aristocracy icon with the wealth and charm levels (setLevels), or the titles
 * the server lists for the user, in their order (setIcon). What a user lacks is left out.
 */
public class UserLevelView extends LinearLayout {

    public UserLevelView(Context context) {
        this(context, null);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setLevels(int aristocracyLevel, String aristocracyIcon, int richLevel, int charmLevel) {
        // Clearing first means repeated binds, as in recycled list rows, don't stack badges.
        removeAllViews();
        // The icon needs both a positive level and a non-empty URL; a level of zero or below drops
        // its badge, so richLevel 0 adds no pill.
        if (aristocracyLevel > 0 && !TextUtils.isEmpty(aristocracyIcon)) {
            addIcon(aristocracyIcon);
        }
        if (richLevel > 0) {
            // For example, richLevel 12 shows "Lv.12" on orange.
            addLevel("Lv." + richLevel, Color.rgb(0xFF, 0xA7, 0x26));
        }
        if (charmLevel > 0) {
            addLevel("♥" + charmLevel, Color.rgb(0xFF, 0x73, 0x97));
        }
    }

    /**
     * A null list leaves the row empty.
     */
    public void setIcon(List<UserIconBean> icons) {
        removeAllViews();
        if (icons == null) {
            return;
        }
        // Sorting a copy leaves the caller's list untouched, and Collections.sort is stable, so
        // icons with equal order keep their list order.
        List<UserIconBean> sorted = new ArrayList<>(icons);
        // Ascending by order: orders 3, 1, 2 show as 1, 2, 3.
        Collections.sort(sorted, Comparator.comparingInt(icon -> icon.order));
        for (UserIconBean icon : sorted) {
            // Entries with an empty URL are skipped and leave no gap.
            if (!TextUtils.isEmpty(icon.icon)) {
                addIcon(icon.icon);
            }
        }
    }

    /**
     * Adds an 18dp square image and passes the URL to ImageLoader2.load for it.
     */
    private void addIcon(String url) {
        ImageView image = new ImageView(getContext());
        int size = dp(18);
        LayoutParams params = new LayoutParams(size, size);
        params.setMarginEnd(dp(3));
        addView(image, params);
        ImageLoader2.load(getContext(), image, url);
    }

    private void addLevel(String text, int color) {
        PowerTextView level = new PowerTextView(getContext());
        level.setText(text);
        level.setTextSize(10);
        level.setTextColor(Color.WHITE);
        level.setBgColor(color);
        level.setPadding(dp(4), 0, dp(4), 0);
        // A fixed 16dp height and a wrap-content width, so the pill grows with its text.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16));
        params.setMarginEnd(dp(3));
        level.setGravity(Gravity.CENTER);
        addView(level, params);
    }

    /**
     * Converts dp to pixels, rounded; at density 3, dp(18) is 54.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
