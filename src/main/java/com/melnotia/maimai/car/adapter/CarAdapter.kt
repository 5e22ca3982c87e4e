/*
 * Binds each RoundCar item to the car_item layout, loading its big picture, its number picture and
 * its name into the item view. After the adapter is bound to a RecyclerView, it records that
 * list's first non-zero measured size, and every item bound later is resized to fill exactly that
 * size. Callers can also play or stop an SVGA animation on the item at a given position. startSvga
 * always stops the current animation first, then loads the item's svgaUrl and plays it twice.
 */
package com.melnotia.maimai.car.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.ViewTreeObserver
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.RoundCar
import com.melnotia.maimai.module.svga.SvgaLoader
import com.melnotia.maimai.ui.glide.ImageLoader

class CarAdapter : PTBaseAdapter<RoundCar, BaseViewHolder>(R.layout.car_item) {

    private var mSvgaParser: SVGAParser? = null
    /**
     * Width and height are written together, once, by the global-layout listener. While the height
     * is 0, bindItem leaves each item's layout size as it is.
     */
    private var mRecyclerViewWidth: Int = 0
    private var mRecyclerViewHeight: Int = 0

    override fun convert(helper: BaseViewHolder?, item: RoundCar?) {
        bindItem(helper, item)
    }

    protected fun bindItem(holder: BaseViewHolder?, car: RoundCar?) {
        super.convert(holder, car)
        // For example, once the list measures 1080x600, every item bound afterwards becomes
        // 1080x600. Items bound before the first layout pass keep their XML size.
        if (mRecyclerViewHeight > 0) {
            val params = holder?.itemView?.layoutParams as RecyclerView.LayoutParams?
            params?.width = mRecyclerViewWidth
            params?.height = mRecyclerViewHeight
            holder?.itemView?.layoutParams = params
        }
        ImageLoader.load(mContext, holder?.getView(R.id.iv_item_car), car?.carConfig()?.bigPicture)
        holder?.getView<TextView>(R.id.tv_item_carname)?.text = car?.carConfig()?.name
        ImageLoader.load(mContext, holder?.getView(R.id.iv_item_no), car?.carConfig()?.noPicture)
    }

    fun startSvga(position: Int) {
        // The view's current animation stops before the new one loads, so repeated calls don't
        // overlap playback on the same view.
        stopSvga(position)
        getItem(position)?.let { roundCar ->
            val svgaImageView : SVGAImageView? = getViewByPosition(position, R.id.svga_item_car) as SVGAImageView?
            SvgaLoader.load(roundCar.carConfig()?.svgaUrl, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    svgaImageView?.setVideoItem(videoItem)
                    // Two loops, then playback stops on its own.
                    svgaImageView?.loops = 2
                    svgaImageView?.startAnimation()

                }
                override fun onError(e: Throwable) {
                    // Load errors are otherwise dropped; only an out-of-memory error triggers a GC
                    // request.
                    if (e is OutOfMemoryError){
                        System.gc()
                    }
                }
            })
        }
    }

    fun stopSvga(position: Int){
        val svgaImageView  = getViewByPosition(position, R.id.svga_item_car) as SVGAImageView?
        svgaImageView?.stopAnimation()
    }

    override fun bindToRecyclerView(recyclerView: RecyclerView?) {
        super.bindToRecyclerView(recyclerView)
        if (recyclerView == null) return
        mSvgaParser = SVGAParser(recyclerView.context)
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Passes before the list has any height are skipped. The listener is never
                // removed, but only the first non-zero size is kept, so later resizes don't change
                // item size.
                if (recyclerView.measuredHeight == 0) {
                    return
                }
                if (mRecyclerViewHeight == 0) {
                    mRecyclerViewHeight = recyclerView.measuredHeight
                    mRecyclerViewWidth = recyclerView.measuredWidth
                }
            }
        })

    }
}
