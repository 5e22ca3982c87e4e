/*
 * Runs the result screen of the big-winner game: EventBus result events feed the reward list,
 * track the highest-amount entry shown as avatar and nickname, and keep a running total. When the
 * reward layout reports that its own animation has finished, a timed chain starts on one shared
 * Handler. The converge crown SVGA plays first, the win background fades in at 700 ms, and the win
 * SVGA with an avatar zoom starts at 1100 ms. A bottom tip follows 1500 ms later, and
 * finishListener is called three seconds after the tip has faded in. Both SVGA views hide
 * themselves through end callbacks that hold this fragment, and tearing down the view cancels
 * every pending step.
 */
package com.melnotia.maimai.bigwinner.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.event.ItemResultEvent
import com.melnotia.maimai.bigwinner.bean.GameResult
import com.melnotia.maimai.bigwinner.widget.RewardLayout
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as AppGlobals
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.SimpleAnimatorListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameResultFragment : BaseFragment() {
    /**
     * Every delayed step of the final sequence is posted here, so onDestroyView can cancel them
     * all with a single call.
     */
    private val handler = Handler()

    /**
     * Filled from the arguments only when createArguments put the key; otherwise it stays null.
     */
    private var winnerResult: GameResult? = null
    /**
     * The entry with the highest amount seen so far, which drives the avatar and nickname.
     */
    private var maxResult: GameResult? = null
    /**
     * Sum of all amounts received; it is reset in fadeInAvatar and grows in onAddResult.
     */
    private var totalValue = 0L
    /**
     * Delay in ms between the bottom tip finishing its fade and the host being told the screen is
     * done.
     */
    private val showResultFinalTime = 3000L
    /**
     * Host hook called once with a null Animator at the very end of the sequence; it is cleared
     * when the view is destroyed.
     */
    var finishListener: SimpleAnimatorListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && arguments!!.containsKey(KEY_RESULT)) {
            winnerResult =
                arguments?.getSerializable(KEY_RESULT) as GameResult?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bigwin_fragment_result
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The avatar fade and the reward listener both need the inflated view, which exists by
        // this point.
        fadeInAvatar()
        setupRewardListener()
    }

    private fun fadeInAvatar() {
        // Resets the running total, so results added before this call are not carried into the
        // sum.
        totalValue = 0L
        ObjectAnimator.ofFloat(view?.findViewById<PowerImageView>(R.id.iv_avatar), "alpha", 0f, 1f)
            .setDuration(1000)
            .start()
    }

    private fun setupRewardListener() {
        // Chains the final sequence onto the reward layout's completion; without it,
        // startFinalAnim never runs.
        view?.findViewById<RewardLayout>(R.id.layout_reward)?.finishListener = (object :
            SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                startFinalAnim()
            }
        })
    }

    private fun startFinalAnim() {
        view?.findViewById<View>(R.id.view_converge_svga)?.visibility = View.VISIBLE
        ImageLoader2.load(context,
            view?.findViewById<ImageView>(R.id.view_converge_svga),
            "bigwinner/crown_converge.svga",
            1,
            true, object : RequestListener<GlideSvgaDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GlideSvgaDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide handle the failure as usual; the view was already
                    // made visible and is not hidden again here.
                    return false
                }

                override fun onResourceReady(
                    resource: GlideSvgaDrawable?,
                    model: Any?,
                    target: Target<GlideSvgaDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    val drawable = resource
                    // Clearing first keeps a reloaded drawable from collecting several end
                    // callbacks.
                    drawable?.clearAnimationCallbacks()
                    drawable?.registerAnimationCallback(ConvergeAnimationEndCallback(this@GameResultFragment))
                    return false
                }
            }
        )

        // Offsets count from the start of this method: the background appears at 700 ms and the
        // win animation at 1100 ms.
        handler.postDelayed({
            fadeInWinBg()
        }, 700)
        handler.postDelayed({
            playWinAnimation()
        }, 1100)
    }

    private fun fadeInWinBg() {
        ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.view_win_bg), "alpha", 0f, 1f)
            .setDuration(500)
            .start()
    }

    private fun playWinAnimation() {
        view?.findViewById<View>(R.id.view_win_svga)?.visibility = View.VISIBLE
        ImageLoader2.load(context,
            view?.findViewById<ImageView>(R.id.view_win_svga),
            "bigwinner/final_win.svga",
            1,
            true, object : RequestListener<GlideSvgaDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GlideSvgaDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: GlideSvgaDrawable?,
                    model: Any?,
                    target: Target<GlideSvgaDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    val drawable = resource
                    drawable?.clearAnimationCallbacks()
                    // Returning false right after this still lets Glide put the drawable into the
                    // target view.
                    drawable?.registerAnimationCallback(WinAnimationEndCallback(this@GameResultFragment))
                    return false
                }
            }
        )
        // Expects layout_avatar's params to be FrameLayout params; if the view or its params are
        // null, the start value falls back to 0.
        val lp = view?.findViewById<LinearLayout>(R.id.layout_avatar)?.layoutParams as FrameLayout.LayoutParams?
        val padding = lp?.topMargin ?: 0

        val animatorSet = AnimatorSet()
        // The avatar slides from its top margin value to 25dp while growing to 1.3x, all within
        // 300 ms with deceleration.
        val toPadding = AppGlobals.dp(25f).toFloat()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view?.findViewById<LinearLayout>(R.id.layout_avatar), "translationY", padding.toFloat(), toPadding),
            ObjectAnimator.ofFloat(view?.findViewById<LinearLayout>(R.id.layout_avatar), "scaleX", 1f, 1.3f),
            ObjectAnimator.ofFloat(view?.findViewById<LinearLayout>(R.id.layout_avatar), "scaleY", 1f, 1.3f)
        )
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
        // Counted from the start of the win animation, so the tip begins 2600 ms after
        // startFinalAnim.
        handler.postDelayed({
            showBottomTip()
        }, 1500)
    }

    private fun showBottomTip() {
        val animator = ObjectAnimator.ofFloat(view?.findViewById<TextView>(R.id.view_bottom_tip), "alpha", 0f, 1f)
        animator.duration = 500
        animator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Example: after a 500 ms fade plus 3000 ms, finishListener fires 4000 ms after
                // showBottomTip starts.
                handler.postDelayed({
                    finishListener?.onAnimationEnd(null)
                }, showResultFinalTime)
            }
        })
        animator.start()
    }

    /**
     * MAIN delivery lets the handler touch views directly; every lookup goes through view?, so
     * events that arrive without a view change nothing on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddResult(itemResultEvent: ItemResultEvent) {
        view?.findViewById<RewardLayout>(R.id.layout_reward)
            ?.addResult(itemResultEvent.gameResult, itemResultEvent.animate)

        // Uses >=, so a tie replaces the leader: amounts 50 then 50 show the second sender.
        if (maxResult == null) {
            maxResult = itemResultEvent.gameResult
        } else if (itemResultEvent.gameResult.amount >= maxResult!!.amount) {
            maxResult = itemResultEvent.gameResult
        }
        ImageLoader2.load(context, view?.findViewById<PowerImageView>(R.id.iv_avatar), maxResult?.avatar)
        view?.findViewById<TextView>(R.id.tv_nickname)?.text = maxResult?.nickname.toString()
        view?.findViewById<View>(R.id.iv_headware)?.visibility = View.VISIBLE
        // A null result adds 0. Example: amounts 50 and 30 give a total of 80.
        totalValue += itemResultEvent.gameResult?.amount ?: 0L
        view?.findViewById<IconTextLayout>(R.id.itl_total_value)?.setText(totalValue.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending post, so no delayed step touches a view that is gone.
        handler.removeCallbacksAndMessages(null)
        finishListener = null
    }

    companion object {
        private const val KEY_RESULT = "Result"
        /**
         * Pairs with onCreate, which reads the same key back; a null result is stored as is.
         */
        fun createArguments(result: GameResult?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(KEY_RESULT, result)
            return bundle
        }
    }

}
