/*
 * Draws the view's image cropped to a circle, with an optional stroked ring around it. Each image
 * setter turns its input into a Bitmap; setup wraps that Bitmap in a BitmapShader, derives the
 * image and border circle radii from the view size, and updateShaderMatrix scales the shader to
 * cover the area inside the border. onDraw fills one circle with the shader paint and strokes a
 * second for the border. Nine-patch images are rasterized lazily in onDraw at the view's size.
 * With useDefaultStyle on, setters and drawing fall through to plain ImageView behaviour.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnotia.maimai.ui.widget.SafeImageView;

import tv.master.common.R;

public class CircleImageView extends SafeImageView {
    private final static String TAG                 = "CircleImageView";

    /**
     * 默认边界样式
     */
    private final static int DEFAULT_BORDER_STYLE = 2;
    /**
     * 默认边界宽度
     */
    private static final int    DEFAULT_PADDING     = 0;

    /**
     * 默认边界颜色
     */
    private static final int    DEFAULT_BORDER_COLOR = 0x00FFFFFF;

    /**
     * 默认scale type
     */
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE  = ImageView.ScaleType.CENTER_INSIDE;

    /**
     * 配置
     */
    private static final Bitmap.Config BITMAP_CONFIG      = Bitmap.Config.ARGB_8888;

    /**
     * Area inside the border; it sets the image circle's radius and the shader's scale and offset.
     */
    private final RectF             innerRect           = new RectF();

    /**
     * Whole view bounds, recomputed by setup from the current size.
     */
    private final RectF             outerRect           = new RectF();

    /**
     * Reused across setups and reset to identity before each update.
     */
    private final Matrix            shaderMatrix        = new Matrix();

    private final Paint             imagePaint          = new Paint();

    private final Paint             borderPaint         = new Paint();

    /**
     * 边界颜色
     */
    private int                    borderColor         = DEFAULT_BORDER_COLOR;

    /**
     * 边界宽度
     */
    private int                    borderWidth         = DEFAULT_PADDING;

    /**
     * 图片对应的{@link Bitmap}
     */
    private Bitmap                 bitmap;

    /**
     * 包含{@link Bitmap}的{@link BitmapShader}
     */
    private BitmapShader           shader;

    /**
     * Bitmap size cached by setup for updateShaderMatrix.
     */
    private int                    bitmapWidth;

    private int                    bitmapHeight;

    /**
     * 边界半径
     */
    private float                  borderRadius;

    /**
     * 圆形半径
     */
    private float                  circleRadius;

    /**
     * Last filter applied to imagePaint, compared by reference to skip repeated calls.
     */
    private ColorFilter            colorFilter;

    /**
     * Set by init; until then setup only records pendingSetup. If an image setter runs from the
     * superclass constructor, this class's field initializers (the paints and rects) have not run
     * yet, so setup must not touch them.
     */
    private boolean                isLayoutReady;

    /**
     * Marks that a setup was requested before init; init replays it once and clears the flag.
     */
    private boolean                pendingSetup;

    /**
     * Nine-patch raster for the current view size, reused by onDraw until the size changes or the
     * bitmap is recycled.
     */
    private Bitmap                 cachedBitmap             = null;

    /**
     * 使用默认样式，不添加特殊处理
     */
    private boolean useDefaultStyle                         = false;

    public CircleImageView(Context context) {
        this(context, null, 0);
        // init already ran in the three-argument constructor; this second call only reapplies the
        // scale type, because pendingSetup is already false.
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs)
    {

        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDrawingCacheEnabled(true);
        // With null attrs, as on the one-argument path, both lookups return their defaults: no
        // border width and a fully transparent white colour.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage, defStyle, 0);
        this.borderWidth = a.getDimensionPixelSize(R.styleable.CircularImage_image_border_width, DEFAULT_PADDING);
        this.borderColor = a.getColor(R.styleable.CircularImage_image_border_color, DEFAULT_BORDER_COLOR);
        // Returns the TypedArray to the framework; the values it held were copied into fields
        // first.
        a.recycle();
        init();
    }

    private void init() {
        // Calls the superclass directly, bypassing this class's scale type check.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        isLayoutReady = true;
        if (pendingSetup) {
            requestSetup();
            pendingSetup = false;
        }
    }

    /**
     * Always reports CENTER_INSIDE, whatever was passed to setScaleType.
     */
    @Override
    public ImageView.ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Only CENTER_INSIDE is accepted unless useDefaultStyle was enabled first; any other type
        // throws IllegalArgumentException.
        if(scaleType!=DEFAULT_SCALE_TYPE&& !useDefaultStyle) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // true throws; false is accepted but never forwarded to the superclass.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(useDefaultStyle)
        {
            super.onDraw(canvas);
            return;
        }
        // With no image nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }
        // A nine-patch is rasterized at the current view size, because it has no fixed bitmap. The
        // result is cached while it is not recycled and still matches the view size.
        if (getDrawable() instanceof NinePatchDrawable) {
            if (cachedBitmap == null || cachedBitmap.isRecycled()
                    || cachedBitmap.getWidth() != getWidth() || cachedBitmap.getHeight() != getHeight()) {
                cachedBitmap = ninePatchToBitmap((NinePatchDrawable) getDrawable(), getWidth(), getHeight());
            }
            bitmap = cachedBitmap;
            // false avoids calling invalidate from inside onDraw, which would schedule yet another
            // frame on every draw.
            setup(false);
        }
        // The centre uses integer division, so a width of 101 gives x = 50. Until setup has run,
        // circleRadius is 0 and the paint has no shader, so nothing shows.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);
        if (borderWidth != 0) {
            // The stroke is centred on borderRadius, so it extends borderWidth/2 on either side of
            // that circle.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestSetup();
    }

    /**
     * 返回边界颜色
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边界颜色
     * 
     * @param borderColor 要设置的边界颜色
     */
    public void setBorderColor(int borderColor) {
        // Only the paint colour changes and the geometry stays the same, so a redraw is enough
        // without a new setup.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * 返回边界宽度
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * 设置边界宽度
     * 
     * @param borderWidth 边界宽度
     */
    public void setBorderWidth(int borderWidth) {
        // The width changes both circle radii and the shader offset, so a full setup is needed.
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        requestSetup();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if(useDefaultStyle)
        {
            return;
        }
        // The bitmap is used as given, without the conversion that setSpecialBitmap applies.
        this.bitmap = bitmap;
        requestSetup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(useDefaultStyle)
        {
            return;
        }
        setSpecialBitmap(drawable);
    }

    /**
     * Nine-patches get no bitmap here: the cache is dropped and onDraw rasterizes one at the
     * current size. Any other drawable is converted to a Bitmap and set up at once.
     */
    private void setSpecialBitmap(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof NinePatchDrawable) {
                cachedBitmap = null;
                invalidate();
            } else {
                this.bitmap = drawableToBitmap(drawable);
                requestSetup();
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if(useDefaultStyle)
        {
            return;
        }
        // The superclass decodes the resource; the resulting drawable is read back through
        // getDrawable and converted.
        setSpecialBitmap(this.getDrawable());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if(useDefaultStyle)
        {
            return;
        }
        // As with setImageResource, the drawable loaded by the superclass is read back and
        // converted.
        setSpecialBitmap(this.getDrawable());
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference, so an equal but distinct filter object is still applied.
        if (cf == this.colorFilter) {
            return;
        }
        if(useDefaultStyle)
        {
            return;
        }
        // The filter goes only on imagePaint, so the border colour is unaffected; it is not passed
        // to the superclass.
        this.colorFilter = cf;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    /**
     * Stretches the nine-patch to exactly w by h in a new ARGB_8888 bitmap; w and h must be
     * positive, because Bitmap.createBitmap rejects zero sizes.
     */
    public static Bitmap ninePatchToBitmap(NinePatchDrawable drawable, int w, int h) {
        drawable.setBounds(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own Bitmap rather than a copy, so the two share it.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            // A ColorDrawable, or any drawable without an intrinsic size, is sampled into a 2x2
            // bitmap.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the bitmap size, so the drawable is scaled to fill it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // On out-of-memory the result is null, and setup then returns early without building a
            // shader.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs setup and then a redraw; every path outside onDraw uses this.
     */
    private void requestSetup() {
        setup(true);
    }

    private void setup(boolean isRequestInvalidate) {
        if(useDefaultStyle)
        {
            return;
        }
        if (!isLayoutReady) {
            pendingSetup = true;
            return;
        }
        if (bitmap == null) {
            return;
        }
        // CLAMP repeats edge pixels past the bitmap, although the matrix below scales the bitmap
        // to cover the inner area.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        outerRect.set(0, 0, getWidth(), getHeight());
        // Radius of the stroke's centre line, chosen so that the stroke's outer edge touches the
        // shorter side. For a 100x80 view with a 4 px border: min(38, 48) = 38, the stroke spans
        // 36 to 40, and 40 is half of 80.
        borderRadius = Math.min((outerRect.height() - borderWidth) / 2, (outerRect.width() - borderWidth) / 2);
        innerRect.set(borderWidth, borderWidth, outerRect.width() - borderWidth, outerRect.height() - borderWidth);
        // The image circle fits inside the border's inner edge. In the same example innerRect is
        // 92x72, so the radius is min(36, 46) = 36, exactly where the stroke begins.
        circleRadius = Math.min(innerRect.height() / 2, innerRect.width() / 2);
        updateShaderMatrix();
        if (isRequestInvalidate) {
            invalidate();
        }
    }

    /**
     * Center-crop: scales the bitmap uniformly so it covers innerRect and centres the overflow
     * along the longer axis.
     */
    private void updateShaderMatrix() {
        shaderMatrix.set(null);
        float scale;
        float dx = 0;
        float dy = 0;
        // Cross-multiplied aspect test: true when the bitmap is relatively wider than innerRect,
        // so height sets the scale and x is shifted. A 200x100 bitmap in a 92x72 area gives 14400
        // > 9200, scale 0.72, scaled width 144 and dx = -26.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            scale = innerRect.height() / (float) bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = innerRect.width() / (float) bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // Offsets get +0.5 and are then truncated toward zero, so dx = -26 becomes -25. Adding
        // borderWidth moves the image into innerRect, so with a 4 px border the shader shifts by
        // (-21, 4).
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * 设置是否使用默认样式
     */
    public void setUseDefaultStyle(boolean useDefaultStyle) {
        // Only stores the flag; nothing is redrawn or set up again. It takes effect on later
        // setters and draws, so it should be called before the image is assigned.
        this.useDefaultStyle = useDefaultStyle;
    }
}
