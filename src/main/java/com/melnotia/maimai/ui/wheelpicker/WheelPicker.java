/*
 * Shows a list as a NumberPicker wheel in an AlertDialog. The Builder holds the context, the
 * listener and the cyclic flag. build creates the wheel, setPicker fills it, setSelectedItem moves
 * it to an index, and show opens the dialog. Call setPicker before setSelectedItem, since the
 * clamp uses the wheel's current range.
 */
package com.melnotia.maimai.ui.wheelpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Picks one item of a list on a wheel, in a dialog; the items show their toString. Confirming hands the chosen
 * index to the select listener.
 */
public class WheelPicker {
    private final Builder builder;
    private final NumberPicker wheel;

    private WheelPicker(Builder builder) {
        this.builder = builder;
        wheel = new NumberPicker(builder.context);
        wheel.setWrapSelectorWheel(builder.cyclic);
        // Keeps focus off the wheel's inner text field, so the keyboard does not open and values
        // cannot be typed in.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public void setPicker(List<?> items) {
        int count = items == null ? 0 : items.size();
        // The wheel always has at least one row: a null or empty list shows a single blank row and
        // the wheel is disabled.
        String[] texts = new String[Math.max(1, count)];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = i < count ? String.valueOf(items.get(i)) : "";
        }
        // The old labels are dropped before the range changes, so the old array never has to match
        // the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        // A disabled wheel marks an empty list, and show then ignores OK.
        wheel.setEnabled(count > 0);
    }

    public void setSelectedItem(int index) {
        // Clamps the index to the range; e.g. with 3 items, 7 becomes 2 and -1 becomes 0.
        wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), index)));
    }

    public void show() {
        new AlertDialog.Builder(builder.context)
                .setView(wheel)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Only a filled wheel reports; the second and third indexes are always 0, as
                    // there is a single wheel.
                    if (wheel.isEnabled()) {
                        builder.listener.onOptionsSelect(wheel.getValue(), 0, 0, wheel);
                    }
                })
                .show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private boolean cyclic;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The wheel keeps the platform's text colours. */
        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        /**
         * Read only once, in the WheelPicker constructor, so it must be set before build.
         */
        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public WheelPicker build() {
            return new WheelPicker(this);
        }
    }
}
