/*
 * HtmlTextView set up as an endlessly scrolling single-line marquee, whichever constructor is
 * used. Android runs marquee scrolling only on a focused or selected view, so isFocused always
 * reports true to keep the text moving without real focus.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MarqueTextView extends HtmlTextView {
    public MarqueTextView(Context context) {
        super(context);
        setupMarquee(context, null);

    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMarquee(context, attrs);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMarquee(context, attrs);
    }


    private void setupMarquee(Context context, AttributeSet attrs){
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A value of -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions thrown during drawing are printed and swallowed, so a drawing error does not
        // propagate out of onDraw.
        try {
            super.onDraw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean isFocused() {
        return true;
    }
}
