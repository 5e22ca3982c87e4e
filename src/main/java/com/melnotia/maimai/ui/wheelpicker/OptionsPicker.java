/*
 * Puts the platform DatePickerDialog behind a builder-style API. The builder holds the context and
 * the listener, and build gives a picker. setDate picks the day the dialog opens on, and show
 * opens the dialog. The day picked reaches the listener as a Date at midnight local time.
 */
package com.melnotia.maimai.ui.wheelpicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date in the platform's date dialog, opening on the date set; choosing one hands it to the listener.
 * The builder's look settings keep the platform's look.
 */
public class OptionsPicker {
    private final OptionsPickerBuilder builder;
    /**
     * Today is used when setDate is never called or is given null.
     */
    private Calendar date = Calendar.getInstance();

    private OptionsPicker(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public void setDate(Calendar date) {
        this.date = date == null ? Calendar.getInstance() : date;
    }

    public void show() {
        // A new dialog is built on each show, so a setDate call between shows takes effect.
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            // clear drops the current time of day, so the Date marks the start of the day in the
            // default time zone rather than carrying the hour at which the dialog closed.
            chosen.clear();
            // The month is zero-based, as in Calendar, so 0 is January.
            chosen.set(year, month, day);
            // The listener receives the dialog's DatePicker as the view.
            builder.listener.onTimeSelect(chosen.getTime(), view);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public static class OptionsPickerBuilder {
        private final Context context;
        private final OnTimeSelectListener listener;

        public OptionsPickerBuilder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second to pick: the dialog picks a day. */
        public OptionsPickerBuilder setType(boolean[] type) {
            return this;
        }

        /**
         * Like setType and the look settings below, this stores nothing and returns the builder
         * for chaining.
         */
        public OptionsPickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public OptionsPickerBuilder setCenterLabel(boolean centerLabel) {
            return this;
        }

        public OptionsPickerBuilder setDividerColor(int color) {
            return this;
        }

        public OptionsPickerBuilder setContentTextSize(int size) {
            return this;
        }

        public OptionsPickerBuilder setDecorView(ViewGroup decorView) {
            return this;
        }

        public OptionsPicker build() {
            return new OptionsPicker(this);
        }
    }
}
