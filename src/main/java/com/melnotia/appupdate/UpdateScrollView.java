/*
 * Lets long update text scroll inside a bounded box, while short text shrinks the view to fit.
 */
package com.melnotia.appupdate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.blankj.utilcode.util.SizeUtils;

/**
 * Height follows the content, capped at SizeUtils.dp2px(200).
 */
public class UpdateScrollView extends ScrollView {
    public UpdateScrollView(Context context) {
        super(context);
    }

    public UpdateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UpdateScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * super.onMeasure runs first so the child has a measured height. The view then takes the
     * smaller of that height and the cap. Example: with a 400px cap, a 650px child yields 400 and
     * a 120px child yields 120. Width is the spec's size, whatever its mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        int childHeight = child.getMeasuredHeight();
        int height = SizeUtils.dp2px(200);
        height = childHeight > height ? height : childHeight;
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthSpecSize, height);
    }
}
