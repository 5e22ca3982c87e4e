/*
 * Draws a background of three tiles laid side by side, with the third repeating the first, and
 * scrolls the view horizontally across them. The tiles come from two styled resource attributes at
 * construction, or later from loadTiles. startScroll loops the scroll offset over two tile widths
 * forever. startDelayedScroll replaces any running animation with one slow pass of a single tile
 * width, starting from the last looped offset. Both animations report each frame's forward
 * distance to onUpdateListener, and detaching from the window cancels the animation and drops the
 * listener.
 */
package com.melnotia.maimai.car.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.melnotia.maimai.car.R
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.ScreenUtils

class CarBackgroundView : View {

    companion object {
        const val DEFAULT_DURATION = 600L
    }

    private var tileHeight = 0
    /**
     * Fixed width of one tile in pixels; the tiles together span three of these, from 0 to
     * tileWidth * 3.
     */
    private var tileWidth = DisplayUtils.dpToPx(403f)
    private var leftTile: Drawable? = null
    private var middleTile: Drawable? = null
    private var rightTile: Drawable? = null

    private var animator: ValueAnimator? = null

    /**
     * Only startScroll writes this, so startDelayedScroll continues from wherever the looping
     * scroll last was.
     */
    private var scrollOffset = 0

    var onUpdateListener: OnUpdateListener? = null

    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context) {
        tileHeight = DisplayUtils.dpToPx(322f)
        loadAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        tileHeight = DisplayUtils.dpToPx(322f)
        loadAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        tileHeight = DisplayUtils.dpToPx(322f)
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.CarBackgroundView)
            val bg1ImgResId = typedArray.getResourceId(R.styleable.CarBackgroundView_backgroundImg1, 0)
            val bg2ImgResId = typedArray.getResourceId(R.styleable.CarBackgroundView_backgroundImg2, 0)
            typedArray.recycle()
            loadTiles(bg1ImgResId,bg2ImgResId,tileHeight)
        }
    }

    /**
     * Sets the height even when a resource id is 0, but tiles are replaced only if both ids are
     * nonzero; otherwise any earlier tiles keep their old bounds.
     */
    fun loadTiles(bg1ImgResId:Int,bg2ImgResId:Int,height:Int) {
        tileHeight = height
        if (bg1ImgResId != 0
                && bg2ImgResId != 0) {
            leftTile = DisplayUtils.getDrawable(bg1ImgResId)
            leftTile?.setBounds(0, 0, tileWidth, tileHeight)

            middleTile = DisplayUtils.getDrawable(bg2ImgResId)
            middleTile?.setBounds(tileWidth, 0, tileWidth * 2, tileHeight)

            // the third tile repeats the first so the scrolling can wrap around seamlessly
            rightTile = DisplayUtils.getDrawable(bg1ImgResId)
            rightTile?.setBounds(tileWidth * 2, 0, tileWidth * 3, tileHeight)
        }
    }

    /**
     * Without exact sizes from the parent, the view takes the full screen width and one tile's
     * height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val mHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (mWidthMode == MeasureSpec.EXACTLY && mHeightMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(context)
                    , MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY))
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        leftTile?.draw(canvas)
        middleTile?.draw(canvas)
        rightTile?.draw(canvas)
    }

    fun startScroll() {
        if (animator != null && animator!!.isRunning) {
            return
        }
        // Restarting at 0 after reaching tileWidth * 2 looks seamless because at that offset the
        // view shows the third tile, a copy of the first tile at offset 0.
        animator = ValueAnimator.ofInt(0, tileWidth * 2)
        animator?.interpolator = LinearInterpolator()
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.duration = DEFAULT_DURATION * 2
        animator?.repeatMode = ValueAnimator.RESTART
        animator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            scrollOffset = value
            // The diff is the distance moved since the last frame, including across the wrap; with
            // tileWidth 400, scrollX 790 and a new value of 10, it is 800 - 790 + 10 = 20.
            if (value >= scrollX) {
                onUpdateListener?.onUpdate(value - scrollX)
            } else {
                onUpdateListener?.onUpdate(tileWidth * 2 - scrollX + value)
            }
            scrollTo(value, 0)
        }
        animator?.start()
    }

    fun startDelayedScroll() {
        stopScroll()
        // Runs once, with no repeat, covering one tile width in 10 seconds after a 300 ms delay.
        animator = ValueAnimator.ofInt(scrollOffset, scrollOffset + tileWidth)
        animator?.interpolator = LinearInterpolator()
        animator?.duration = 10000
        animator?.startDelay = 300
        animator?.addUpdateListener { animation ->
            val value: Int = (animation.animatedValue as Int) % (tileWidth * 2)
            if (value >= scrollX) {
                onUpdateListener?.onUpdate(value - scrollX)
            } else {
                onUpdateListener?.onUpdate(tileWidth * 2 - scrollX + value)
            }
            scrollTo(value, 0)
        }
        animator?.start()
    }

    fun stopScroll() {
        if (animator != null) {
            animator?.cancel()
            animator = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScroll()
        onUpdateListener = null
    }

    /**
     * Caches findViewById results by id; a null result is stored too, but it fails the null check,
     * so that id is searched again on the next call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view != null) {
            return view
        } else {
            view = findViewById(id)
            viewCache!![id] = view
            return view
        }
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }

    interface OnUpdateListener {
        fun onUpdate(diff: Int)
    }
}
