package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: its title (the layout's android:text) and a switch. The switch listener hears the user's taps;
 * setting the switch from code tells it nothing.
 */
public class SettingItemView extends LinearLayout {
    private final SwitchButton switchButton;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchButton = new SwitchButton(context);
        addView(switchButton);
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    public void setSwitchListener(View.OnClickListener listener) {
        switchButton.setOnClickListener(listener);
    }

    public void setSwitch(boolean checked) {
        switchButton.setChecked(checked);
    }

    /** Sets the switch without its sliding animation. */
    public void setSwitchFast(boolean checked) {
        switchButton.setChecked(checked);
        switchButton.jumpDrawablesToCurrentState();
    }
}
