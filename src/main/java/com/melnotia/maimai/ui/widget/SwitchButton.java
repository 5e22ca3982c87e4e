/*
 * Keeps the listener passed to setOnCheckedChangeListener, so it can be detached around a
 * setChecked made from code and attached again afterwards.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** An on/off switch that can also be set from code without telling its listener. */
public class SwitchButton extends Switch {
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // This copy is what setCheckedImmediatelyNoEvent puts back.
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * The listener is off only while setChecked runs, so a change made here fires no callback,
     * while later user taps still do.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
