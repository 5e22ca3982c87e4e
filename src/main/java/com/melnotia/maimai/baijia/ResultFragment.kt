/*
 * Bottom dialog that shows the outcome of a round and then closes itself. newInstance sets delay,
 * isWin and num on the instance, not through arguments. onViewCreated schedules the dismissal and
 * chooses a branch by isWin. A loss hides the number and picks bjfail.svga. A win fades num in
 * over one second and picks bjsucc.svga. In both cases, the chosen animation is then loaded into
 * the svga view.
 */
package com.melnotia.maimai.baijia

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.melnotia.maimai.bj.R
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

import android.widget.ImageView

class ResultFragment
  : BottomDialog() {
  // Seconds until the dialog dismisses itself.
  var delay: Int = 5
  var isWin: Boolean = false
  var num: Long = 0
  private val text get() = view?.findViewById<PowerTextView>(R.id.text)
  private val svga get() = view?.findViewById<ImageView>(R.id.svga)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_bj_result
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    val handler = Handler()
    handler.postDelayed({
      // Unlike dismiss, dismissAllowingStateLoss does not throw if the state has already been
      // saved when the timer fires.
      dismissAllowingStateLoss()
    }, delay * 1000L)
    val name: String
    if (!isWin) {
      val findViewById: PowerTextView? = text
      if (findViewById != null) {
        findViewById.visibility = View.GONE
      }
      name = "bjfail.svga"
    } else {
      val findViewById2: PowerTextView? = text
      if (findViewById2 != null) {
        // Starting fully transparent lets the animation below fade the number in to full opacity.
        findViewById2.alpha = 0.0f
      }
      val findViewById3: PowerTextView? = text
      if (findViewById3 != null) {
        findViewById3.text = num.toString()
      }
      val findViewById4: PowerTextView? = text
      if (findViewById4 != null) {
        val animate = findViewById4.animate()
        if (animate != null) {
          val f = 1.0f
          val alpha = animate.alpha(f)
          if (alpha != null) {
            val duration = alpha.setDuration(1000)
            if (duration != null) {
              duration.start()
            }
          }
        }
      }
      name = "bjsucc.svga"
    }
    // Both branches assign name, so this load always runs with one of the two animation files.
    ImageLoader2.loadSvga(
      this.context,
      svga, name,
      1,
      false
    )
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {

    @JvmStatic
    fun newInstance(
      delay: Int,
      isWin: Boolean,
      num: Long
    ): ResultFragment {
      val args = ResultFragment()
      // Values are assigned as plain fields right after construction, before the fragment is
      // shown.
      args.delay = delay
      args.isWin = isWin
      args.num = num
      return args
    }
  }
}
