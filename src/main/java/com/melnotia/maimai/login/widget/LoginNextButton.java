/*
 * A custom next button: a FrameLayout holding a centered label, with a rounded translucent overlay
 * drawn over its own area. init creates the paint at alpha 0 and adds the label. onTouchEvent
 * raises the alpha while the view is pressed and invalidates, and onDraw then paints the rounded
 * rectangle with that paint, so the overlay shows only during a press. The overlay is drawn only
 * while a click listener is attached and the view is clickable.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.login.R;

public class LoginNextButton extends FrameLayout {
    private Paint paint;
    private TextView label;
    private final int pressedAlpha = 48;

    public LoginNextButton(Context context) {
        super(context);
    }

    public LoginNextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoginNextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The paint and the label are created only here. In the layout editor the method returns early
     * and leaves both null.
     */
    private void init(Context context, AttributeSet attrs){
        if(isInEditMode()){
            return;
        }
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#9c000000"));
        // setAlpha replaces the alpha taken from the parsed color, so the overlay starts fully
        // transparent.
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        // A FrameLayout skips onDraw unless this is cleared, and the press overlay would then
        // never be drawn.
        this.setWillNotDraw(false);
        this.setDrawingCacheEnabled(true);
        this.setClickable(true);
        addLabel();
    }


    protected void addLabel(){
        label = new TextView(getContext());
        label.setText(getResources().getString(R.string.next));
        label.setTextColor(getResources().getColor(R.color.white));
        // The one-argument setTextSize uses sp units.
        label.setTextSize(17);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout
                .LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dp(getContext(),25f);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(label,lp);
    }

    public void setText(String text){
        if(label != null) {
            label.setText(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.hasOnClickListeners() && isClickable()) {
            int x = getMeasuredWidth();
            int y = getMeasuredHeight();
            RectF rectF = new RectF();
            // Worked example, where DensityUtil.dp returns the dp value unchanged: in a 300 by 150
            // view, the rect spans left 11, top 10, right 289 and bottom 111, with a corner radius
            // of 27.
            int leftOffset = DensityUtil.dp(getContext(), 11f);
            int topOffset = DensityUtil.dp(getContext(), 10f);
            int bottomOffset = DensityUtil.dp(getContext(), 39f);
            int radius = DensityUtil.dp(getContext(), 27f);
            rectF.left = leftOffset;
            rectF.top = topOffset;
            rectF.right = x - leftOffset;
            rectF.bottom = y - bottomOffset;
            // The eight values give an x radius and a y radius for each of the four corners.
            float[] cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            Path path = new Path();
            path.addRoundRect(rectF, cornerRadii, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                paint.setAlpha(pressedAlpha);
                invalidate();
                break;
            case  MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                paint.setAlpha(0);
                invalidate();
                break;
        }
        // The base class still handles the click itself. setClickable(true) in init lets it
        // receive the whole touch stream.
        return super.onTouchEvent(event);
    }

}
