/*
 * Keeps the displayed transform in two parts: a base fit computed from the drawable and view
 * sizes, and a zoom applied on top in view coordinates. The gesture detectors feed onScale and
 * onDrag, which change only the zoom part and the scale; show multiplies the two parts into the
 * image matrix. A resize or a new drawable recomputes only the base, so the current zoom carries
 * over.
 */
package com.melnotia.maimai.oversea.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that zooms (1x to 3x) with two fingers or a double tap and pans
 * while zoomed; a single tap is reported to the {@link OnViewTapListener}.
 */
public class PhotoView extends ImageView implements OnGestureListener {
    private static final float MAX_SCALE = 3f;
    /**
     * baseMatrix fits the image and zoomMatrix holds the pinch, double-tap and pan changes.
     * drawMatrix is their product, which is handed to setImageMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Current zoom relative to the fit, kept between 1 and MAX_SCALE by onScale.
     */
    private float scale = 1f;
    private OnViewTapListener viewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From the fit, a double tap doubles the zoom. When already zoomed it passes
                // 1/scale, so a scale of 2.5 goes back to 1 and the view returns to the fit.
                PhotoView.this.onScale(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                onDrag(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event lets both detectors receive the whole gesture, starting from the
        // down event.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the whole image into the view, centred. */
    private void fit() {
        Drawable d = getDrawable();
        // Before layout the width is 0, and colour drawables report -1 as their intrinsic width.
        // onSizeChanged calls back here once the view has a size.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        show();
    }

    private void show() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, so zoom and pan act in view pixels around the
        // touch point.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Example: at scale 2.5, a pinch factor of 1.5 asks for 3.75, which is clamped to 3. Only
        // 3/2.5 = 1.2 is posted, so the total matches the clamped value.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        // Back at 1, the matrix is cleared, which drops any pan offset so the image sits exactly
        // at the fit again.
        if (scale == 1f) {
            zoomMatrix.reset();
        }
        show();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Panning is ignored at the fit, so the unzoomed image cannot be dragged off centre.
        if (scale > 1f) {
            zoomMatrix.postTranslate(dx, dy);
            show();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }
}
