package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

import java.util.Calendar;

/**
 * A small badge with the sex sign and the age: pink for gender 1, blue for gender 2, hidden for an unknown gender.
 * An age below 1 is left out.
 */
public class UserSexAge extends PowerTextView {

    public UserSexAge(Context context) {
        this(context, null);
    }

    public UserSexAge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
    }

    public void setSexAge(int gender, int age) {
        if (gender != 1 && gender != 2) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setBgColor(gender == 1 ? Color.parseColor("#FF7397") : Color.parseColor("#36BCFF"));
        setText((gender == 1 ? "♀" : "♂") + (age > 0 ? " " + age : ""));
    }

    /**
     * birthday is yyyyMMdd or yyyy; the age counts calendar years only, as the other screens do.
     */
    public void setSexAndAge(int gender, long birthday) {
        long year = birthday >= 10000 ? birthday / 10000 : birthday;
        setSexAge(gender, year > 0 ? (int) (Calendar.getInstance().get(Calendar.YEAR) - year) : 0);
    }
}
