/*
 * Shows a small white, centred label whose background colour comes from a fixed palette, chosen by
 * the room type number.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

/**
 * A room's type label: the type's short name on a colour of its own.
 */
public class LabelView extends PowerTextView {
    /**
     * Six background colours; type numbers wrap around them, so type 6 reuses the first colour.
     */
    private static final int[] COLORS = {
            Color.rgb(0x7E, 0x57, 0xC2), Color.rgb(0xEF, 0x53, 0x50), Color.rgb(0x26, 0xA6, 0x9A),
            Color.rgb(0xFF, 0x8F, 0x00), Color.rgb(0x42, 0xA5, 0xF5), Color.rgb(0xEC, 0x40, 0x7A)};

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
    }

    public void setLabel(String name, int type) {
        setText(name);
        // floorMod keeps the index in 0..5 even for negative types: type -1 maps to index 5, and
        // type 7 to index 1.
        setBgColor(COLORS[Math.floorMod(type, COLORS.length)]);
    }
}
