/*
 * Provides the Ludo floating view as a lazily created singleton. Its inner view is built once from
 * the application context and placed with layout params that are recomputed on every getParams
 * call. add creates the inner view only when none exists, and remove drops it so the next add
 * builds a new one. getParams asks the vote component for its rect and moves this view sideways
 * when both views share the bottom corner.
 */
package com.melnotia.maimai.ludo.floatview

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout
import com.billy.cc.core.component.CC
import com.melnotia.maimai.common.AppCommon.DensityUtil
import com.melnotia.maimai.floatingview.FloatingView
import com.melnotia.maimai.common.AppGlobals.AppContext as EnContext
import com.melnotia.maimai.ludo.LudoManager
import com.melnotia.maimai.ui.ScreenUtils as ScreenUtil
import com.melnotia.maimai.utils.RtlUtils as LayoutDirectionUtils
import kotlin.LazyThreadSafetyMode

class LudoFloatView: FloatingView() {

  override fun remove(): FloatingView {
    container?.removeView(mEnFloatingView)
    mEnFloatingView = null
    return this
  }

  override fun add(): FloatingView {
    ensureMiniPlayer(EnContext.get())
    return this
  }

  override fun ensureMiniPlayer(context: Context) {
    // This guard stops repeated add calls from stacking a second inner view.
    if (mEnFloatingView != null) return
    mEnFloatingView = LudoFloatInnerView(context.applicationContext)
    mEnFloatingView!!.layoutParams = params
    addFloatingView(mEnFloatingView)
  }

  override fun attach(container: FrameLayout): FloatingView {
    LudoManager.getInstance().log("float attach")
    return super.attach(container)
  }

  override fun detach(container: FrameLayout): FloatingView {
    LudoManager.getInstance().log("float detach")
    return super.detach(container)
  }

  override fun getParams(): FrameLayout.LayoutParams {
    val params = super.getParams()
    params.bottomMargin = DensityUtil.dp2px(142f)
    val rectResult = CC.obtainBuilder("VoteComponent")
        .setActionName("VoteRect")
        .build()
        .call()
    val rect = rectResult?.getDataItem<Rect>("VoteRect")
    // shift sideways when the vote view sits in the same bottom corner
    if (rect != null && mEnFloatingView != null) {
      // In RTL the shared corner means the vote rect touches the right screen edge, otherwise the
      // left edge. Both cases also need the rect's bottom to sit exactly 142dp above the screen
      // bottom, the same bottom margin set above.
      if (LayoutDirectionUtils.isRtl()) {
        if (rect.right == ScreenUtil.getScreenWidth(mEnFloatingView!!.context)) {
          if (ScreenUtil.getScreenHeight(mEnFloatingView!!.context) - rect.bottom == DensityUtil.dp2px(142f)) {
            params.marginStart = DensityUtil.dp2px(85f)
          }
        }
      } else {
        if (rect.left == 0) {
          if (ScreenUtil.getScreenHeight(mEnFloatingView!!.context) - rect.bottom == DensityUtil.dp2px(142f)) {
            params.marginStart = DensityUtil.dp2px(85f)
          }
        }
      }
    }
    return params
  }

  companion object {
    const val TAG = "LudoFloatView"

    val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LudoFloatView() }
  }
}
