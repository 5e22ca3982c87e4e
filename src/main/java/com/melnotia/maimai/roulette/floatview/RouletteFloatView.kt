/*
 * A single shared floating view that builds a RouletteView from the application context and adds
 * it through the base class, with layout params set 142dp above the bottom. The remove method
 * detaches the view and clears the reference, so the next add builds a fresh RouletteView.
 */
package com.melnotia.maimai.roulette.floatview

import android.content.Context
import android.widget.FrameLayout
import com.melnotia.maimai.common.AppCommon.DensityUtil
import com.melnotia.maimai.floatingview.FloatingView
import com.melnotia.maimai.common.AppGlobals.AppContext as EnContext
import kotlin.LazyThreadSafetyMode

class RouletteFloatView : FloatingView() {

    companion object Companion {

        const val TAG = "RouletteFloatView"

        val instance: RouletteFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RouletteFloatView()
        }
    }

    override fun remove(): FloatingView {
        windowManager?.removeView(mEnFloatingView)
        mEnFloatingView = null
        return this
    }


    override fun add(): FloatingView {
        val context = EnContext.get()
        ensureMiniPlayer(context)
        return this
    }


    override fun ensureMiniPlayer(context: Context) {
        // This guard makes repeat add calls do nothing while a view is already attached.
        if (mEnFloatingView != null) {
            return
        }
        mEnFloatingView = RouletteView(context.applicationContext)
        mEnFloatingView.layoutParams = params
        addView(mEnFloatingView)
    }


    override fun getParams(): FrameLayout.LayoutParams {
        val params = super.getParams()
        // Only the bottom margin is changed. Every other value comes from the base params.
        params.bottomMargin = DensityUtil.dp(142f)
        return params
    }

}
