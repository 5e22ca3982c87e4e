/*
 * Runs a gift drawing panel that wraps a GestureGiftDrawLayout together with a guide animation, a
 * count and total-cost area, and delete and undo buttons. setGift loads the gift image into the
 * drawing surface, open shows the panel and starts the guide, and close clears the strokes and
 * hides everything. The drawing surface reports count changes through its OnStatusListener. This
 * class uses that to switch between an empty state (guide, notice, close icon) and a drawn state
 * (count, cost, undo icon), then forwards the event to its own onStatusListener. selectNumber
 * holds the latest count and is read by the guide callback and the undo button.
 */
package com.melnotia.maimai.module.gifs.widget.gesturegift

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.dallevex.keke.R
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.ViewUtils

class GiftDrawLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val TAG = "GiftDrawLayout"

    /**
     * Every public getter here falls back to a default when this is null, so the panel works even
     * if the layout lacks the drawing view.
     */
    private var drawLayout: GestureGiftDrawLayout? = null

    private var guideSvga: ImageView? = null
    private var guideTv: View? = null

    private var noticeView: View? = null
    private var showNumsView: View? = null
    private var numsTv: TextView? = null
    private var iconLayout: IconTextLayout? = null

    private var deleteView: View? = null
    private var lastView: ImageView? = null

    init {
        inflateView(context)
    }

    private fun inflateView(context: Context) {
        // Inflating with this as the root attaches the children directly to this FrameLayout, and
        // initView must run afterwards so findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.fragment_seat_gift_draw, this)
        initView()
    }

    private var selectGift: Gift? = null
    fun setGift(gift: Gift?) {
        // The strokes are kept when the same gift is chosen again and cleared when the gid
        // changes. For example, going from gift A to B clears the drawing, while picking A again
        // keeps it. Two null gifts count as the same.
        if(selectGift?.gid!=gift?.gid){
            drawLayout?.clearStep()
        }
        selectGift = gift
        // The image arrives asynchronously. Returning false lets Glide continue as usual, and a
        // failed load leaves the previous giftDrawable in place.
        ImageLoader2.loadDrawable(context, selectGift?.gUrl,object : RequestListener<Drawable>{
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                drawLayout?.giftDrawable = resource
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                return false
            }
        })
    }

    private var selectNumber: Int = 0
    fun open() {
        visibility = View.VISIBLE
        // The count is reset here but the strokes are not cleared, so the guide callback below can
        // run before the drawing surface reports a new count.
        selectNumber = 0
        ImageLoader2.loadSvga(context, guideSvga, "svga/gift_draw_guide.svga", object : RequestListener<GlideSvgaDrawable> {
            override fun onResourceReady(drawable: GlideSvgaDrawable, model: Any?, target: Target<GlideSvgaDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {

                // Drawing has already started, so the guide is not shown
                if (selectNumber > 0) {
                    ViewUtils.stopAnimation(guideSvga)
                    // Returning true tells Glide the listener has handled the result, so the guide
                    // target does not receive the drawable.
                    return true
                }

                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GlideSvgaDrawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

        })
        guideTv?.visibility = View.VISIBLE
    }

    fun close() {
        drawLayout?.clearStep()
        visibility = View.GONE
        ViewUtils.stopAnimation(guideSvga)
        guideTv?.visibility = View.GONE
    }

    fun getDrawPoints(): List<PointF>? {
        return drawLayout?.getPoints()
    }

    /**
     * Gives the drawing area's height divided by its width. For example, 600 by 300 pixels gives
     * 2.0, and it is 1.0 when there is no drawing view.
     */
    fun getDrawPanelRatio(): Float {
        drawLayout?.let {
            return it.measuredHeight.toFloat() / it.measuredWidth.toFloat()
        }
        return 1.0f
    }

    private fun initView() {
        drawLayout = findViewById(R.id.gesture_layout_draw_gift)

        guideSvga = findViewById(R.id.svga_gift_draw_guide)
        guideTv = findViewById(R.id.tv_draw_on_screen_tips)

        noticeView = findViewById(R.id.itl_gift_draw_notice)
        showNumsView = findViewById(R.id.ll_gift_draw_shownums)
        numsTv = findViewById(R.id.tv_gift_draw_nums)
        iconLayout = findViewById(R.id.itl_gift_draw_allcoin)

        deleteView = findViewById(R.id.btn_draw_gift_delete)
        deleteView?.setOnClickListener {
            onDeleteClick(this@GiftDrawLayout, it)
        }
        lastView = findViewById(R.id.btn_draw_gift_last)
        lastView?.setOnClickListener {
            onLastClick(this@GiftDrawLayout, it)
        }

        drawLayout?.onStatusListener = object : GestureGiftDrawLayout.OnStatusListener{
            override fun onNumberUpdate(nums: Int) {
                // Returns before recording the count, so selectNumber stays unchanged when either
                // button is missing.
                if(lastView==null||deleteView==null){
                    return
                }

                selectNumber = nums

                if (nums <= 0) {
                    lastView?.setImageResource(R.drawable.ic_gift_draw_close)
                    deleteView?.visibility = View.GONE
                    noticeView?.visibility = View.VISIBLE
                    showNumsView?.visibility = View.GONE

                    ViewUtils.startAnimation(guideSvga)
                    guideTv?.visibility = View.VISIBLE
                } else {
                    lastView?.setImageResource(R.drawable.ic_gift_draw_last)
                    deleteView?.visibility = View.VISIBLE
                    noticeView?.visibility = View.GONE
                    showNumsView?.visibility = View.VISIBLE
                    numsTv?.text = ResourceUtils.getString(R.string.draw_with_x, nums.toString())

                    // The total cost is the count times the gift price. For example, 5 drawings of
                    // a gift priced 10 show 50. With no gift selected the price counts as 0.
                    val allCoin = nums * (selectGift?.money ?: 0)
                    iconLayout?.setText(allCoin.toString())

                    ViewUtils.stopAnimation(guideSvga)
                    guideTv?.visibility = View.GONE
                }

                // Forwarded only after this panel's own views are updated.
                onStatusListener?.onNumberUpdate(nums)
            }

            override fun onMaxNumber() {

            }

            override fun onClose() {
                onStatusListener?.onClose()
            }

        }
    }

    private fun onDeleteClick(parent: GiftDrawLayout, @Suppress("UNUSED_PARAMETER") bv: View){
        // Removes every step at once, unlike the undo button, which removes one.
        parent.drawLayout?.clearStep()
    }

    private fun onLastClick(parent: GiftDrawLayout, @Suppress("UNUSED_PARAMETER") bv: View){
        // Nothing drawn means the button shows the close icon, so it closes the panel and reports
        // onClose instead of undoing a step.
        if (parent.selectNumber <= 0) {
            // The panel closes first and then the outer listener is told, so it sees the panel
            // already hidden.
            parent.close()
            parent.onStatusListener?.onClose()
        } else {
            parent.drawLayout?.lastStep()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the guide animation and clears the strokes whenever the view leaves the window.
        close()
    }

    /**
     * Receives onNumberUpdate and onClose from this panel. onMaxNumber is never forwarded.
     */
    var onStatusListener: GestureGiftDrawLayout.OnStatusListener? = null
}
