/*
 * Page indicator for an IPagerNavigator host: draws one rounded slot per page in normalColor and a
 * single selectedColor bar that slides between slots as pages scroll. layoutRects builds the slot
 * rectangles from the public size fields on each layout or notifyDataSetChanged, and places
 * indicatorX at the current slot's start. onPageScrolled and onPageSelected then only move
 * indicatorX and request a redraw. In right-to-left layouts the slots start at the right edge and
 * extend leftward. Public fields must be set before layout, or be followed by
 * notifyDataSetChanged.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.melnotia.maimai.utils.RtlUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicator extends View implements net.lucode.hackware.magicindicator.abs.IPagerNavigator {
    /**
     * 选中指示器颜色
     */
    public int                 selectedColor;
    /**
     * 普通指示器颜色
     */
    public int                 normalColor;

    /**
     * 指示器的宽
     */
    public int                 indicatorWidth;

    /**
     * 指示器之间的间隙
     */
    public int                 itemSpacing;
    /**
     * 指示器的高
     */
    public int                 indicatorHeight;
    /**
     * 指示器数量
     */
    public int itemCount;

    public int                 roundRadius      = 0;

    public Interpolator        interpolator     = new LinearInterpolator();

    private Paint              selectedPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint              normalPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Slot rectangles rebuilt by layoutRects; the list is empty when itemCount is 1 or less.
     */
    private List<RTLRectF>     rects          = new ArrayList<RTLRectF>();

    /**
     * When true the bar follows scroll offsets; when false it jumps on page selection.
     */
    private boolean            followScroll     = true;

    /**
     * Starting x of the selected bar; the bar extends indicatorWidth to the right, or to the left
     * in RTL.
     */
    private float              indicatorX;

    private int                currentIndex;

    private boolean            isRtl;

    public CustomIndicator(Context context) {
        super(context);
        initRtl(context);
    }

    private void initRtl(Context context) {
        isRtl = RtlUtils.isRtl();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive indicatorHeight overrides the height offered by the parent.
        int height = indicatorHeight > 0 ? indicatorHeight : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), height);
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
        case MeasureSpec.EXACTLY:
            break;
        case MeasureSpec.UNSPECIFIED:
        case MeasureSpec.AT_MOST:
            // Content width: 3 slots 10 px wide with 5 px spacing give 3*10 + 2*5 = 40.
            width = itemCount * indicatorWidth + ( itemCount - 1 ) * itemSpacing;
            break;
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colours are reapplied on every draw, so changes to the public colour fields show on the
        // next redraw.
        selectedPaint.setColor(selectedColor);
        normalPaint.setColor(normalColor);
        drawBackground(canvas);
        drawIndicator(canvas);
    }

    private void drawBackground(Canvas canvas) {
        normalPaint.setStyle(Paint.Style.FILL);
        for (int i = 0, j = rects.size(); i < j; i++) {
            RTLRectF rect = rects.get(i);
            canvas.drawRoundRect(rect, roundRadius, roundRadius, normalPaint);
        }
    }

    private void drawIndicator(Canvas canvas) {
        selectedPaint.setStyle(Paint.Style.FILL);
        // No slots means no bar, so a single page shows nothing.
        if (rects.size() > 0) {
            RTLRectF rect;
            if ( isRtl ) {
                rect = new RTLRectF(indicatorX, getPaddingTop(), indicatorX - indicatorWidth, indicatorHeight);
                canvas.drawRoundRect(rect, roundRadius, roundRadius, selectedPaint);
            } else {
                rect = new RTLRectF(indicatorX, getPaddingTop(), indicatorX + indicatorWidth, indicatorHeight);
                canvas.drawRoundRect(rect, roundRadius, roundRadius, selectedPaint);
            }

        }
    }

    private void layoutRects() {
        rects.clear();
        if(itemCount>1) {
            int x = 0;
            if ( isRtl ) {
                // In RTL, x starts at the measured width, which is why slots are rebuilt during
                // layout, after measuring.
                x = getMeasuredWidth();
            }
            int y = getPaddingTop();
            int bottom = indicatorHeight;
            for ( int i = 0; i < itemCount; i++ ) {
                RTLRectF rect;
                if ( isRtl ) {
                    // With width 40, slot 10 and spacing 5, slots start at 40, 25 and 10 in RTL,
                    // or at 0, 15 and 30 otherwise.
                    rect = new RTLRectF(x, y, x - indicatorWidth, bottom);
                    x -= indicatorWidth + itemSpacing;
                } else {
                    rect = new RTLRectF(x, y, x + indicatorWidth, bottom);
                    x += indicatorWidth + itemSpacing;
                }
                rects.add(rect);
            }
            // currentIndex must be a valid slot index here, or get throws.
            indicatorX = rects.get(currentIndex).getStart();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 加positionOffset实现ViewPager切换的动画
        if (followScroll) {
            if (rects.isEmpty()) {
                return;
            }
            // Clamping keeps both lookups in range; on the last page next equals current, so the
            // bar stays put.
            position = Math.min(rects.size() - 1, position);
            int nextPosition = Math.min(rects.size() - 1, position + 1);
            RTLRectF current = rects.get(position);
            RTLRectF next = rects.get(nextPosition);
            // Interpolates between slot starts: position 0 with offset 0.5 and slots at 0 and 15
            // puts the bar at 7.5 under the linear interpolator.
            indicatorX = current.getStart() + (next.getStart() - current.getStart()) * interpolator.getInterpolation(positionOffset);
            postInvalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that the next layoutRects places the bar on this page.
        currentIndex = position;
        if (!followScroll) {
            // Without scroll following, the bar jumps straight to the selected slot.
            indicatorX = rects.get(position).getStart();
            postInvalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Slots are rebuilt on every layout because their RTL positions depend on the measured
        // width.
        layoutRects();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the slots, remeasures because the content width depends on itemCount, then
        // redraws.
        layoutRects();
        requestLayout();
        postInvalidate();
    }

    @Override
    public void onAttachToMagicIndicator() {}

    @Override
    public void onDetachFromMagicIndicator() {}

}
