/*
 * Shows a duration as day, hour, minute and second boxes, separated by a " D " label and two " : "
 * labels, all built as TextViews inside this layout. The first call builds seven children in the
 * order box, D, box, colon, box, colon, box. Later calls only replace the text of the boxes at
 * positions 0, 2, 4 and 6, so the background and size chosen on the first call stay. Text is 10sp
 * when the size is 19dp and 13sp for any other size.
 */
package com.melnotia.maimai.monthcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.monthcard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时view
 */
public class TimeCountdownView extends LinearLayout {
    public static final int BACKGROUND_RES = R.drawable.shape_card_time_bg;
    private Context context;
    public TimeCountdownView(Context context) {
        super(context);
        this.context = context;
    }

    public TimeCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TimeCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Uses size 21, which gives 13sp text.
     */
    public void setCountdown(int seconds, int bgRes){
        setCountdownWithSize(seconds, bgRes, 21);
    }

    /**
     * 根据剩余的秒数设置倒计时
     * @param seconds
     */
    public void setCountdownWithSize(int seconds, int bgRes, int sizeDp){
        List<String> duration = splitTime(seconds);
        // Fewer than seven children means the view is not yet built; splitTime always returns four
        // parts, so the build yields exactly seven children and every later call takes the update
        // path.
        if (getChildCount() < 7) {
            removeAllViews();
            for (int i = 0; i < duration.size(); i++) {
                View child = createDigitView(duration.get(i), bgRes, sizeDp);
                addView(child);
                if (i == 0){
                    TextView textView = new TextView(context);
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    // Only the D label gets the box's width and height; the colon labels wrap
                    // their text.
                    textView.setWidth(DensityUtil.dp2px(sizeDp));
                    textView.setHeight(DensityUtil.dp2px(sizeDp));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(context, sizeDp==19?10:13));
                    textView.setText(" D ");
                    addView(textView);
                } else if (i < duration.size() - 1) {
                    TextView textView = new TextView(context);
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(context, sizeDp==19?10:13));
                    textView.setText(" : ");
                    addView(textView);
                }
            }
        } else {
            // Every child here is cast to TextView; the odd positions hold labels and are left
            // unchanged.
            for (int i = 0; i < getChildCount(); i++) {
                TextView view = (TextView) getChildAt(i);
                if (i == 0) {
                    view.setText(duration.get(0));
                } else if (i == 2) {
                    view.setText(duration.get(1));
                } else if (i == 4) {
                    view.setText(duration.get(2));
                } else if (i == 6) {
                    view.setText(duration.get(3));
                }
            }
        }
    }

    private View createDigitView(String digit, int bgRes, int sizeDp){
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setWidth(DensityUtil.dp2px(sizeDp));
        textView.setHeight(DensityUtil.dp2px(sizeDp));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(context, sizeDp==19?10:13));
        textView.setBackgroundResource(bgRes);
        textView.setText(digit);
        return textView;
    }

    /**
     * 分割时间，变成【天，时，分，秒】的形式
     * @param duration
     * @return
     */
   List<String> splitTime(int duration) {
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Each unit is peeled off with division and remainder: 90061 seconds gives 1 day, leaving
        // 3661, then 1 hour, leaving 61, then 1 minute and 1 second, returned as [1, 1, 1, 1].
        // Values are not zero-padded, so 5 seconds shows as "5".
        if (duration >= 24 * 60 * 60) {
            day = duration / (24 * 60 * 60);
            duration = duration % (24 * 60 * 60);
        }
        if (duration >= 60 * 60) {
            hour = duration / (60 * 60);
            duration = duration % (60 * 60);
        }
        if (duration >= 60) {
            minute = duration / 60;
            duration = duration % 60;
        }
        // A negative input skips all three branches and leaves day, hour and minute at 0 with a
        // negative second.
        second = duration;

        List<String> list = new ArrayList<>();
        list.add(day + "");
        list.add(hour + "");
        list.add(minute + "");
        list.add(second + "");
        return list;
    }
}
