/*
 * Displays one numbered seat in the big-winner game: a background picked by seat index, a coloured
 * light, the player's avatar, and a timed reward reveal. setUser swaps the player, fading the
 * light and avatar in or out. startResultAnim stores the result and posts DelayResultRunnable
 * after a delay; that runnable plays the box-opening SVGA, fills in the reward views and schedules
 * DelayHandler messages 1–3, which post ItemResultEvent and run the reward animators. clearAnim
 * cancels all of this and runs from setUser and on detach. Every child view is reached through
 * findCachedView, which caches lookups by id.
 */
package com.melnotia.maimai.bigwinner.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.event.ItemResultEvent
import com.melnotia.maimai.bigwinner.bean.GamePlayer
import com.melnotia.maimai.bigwinner.bean.GameResult
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.TextViewRobot
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.ViewUtils

/**
 * The constructor takes the seat index as an extra argument, so the view cannot be inflated from
 * XML and the lint check for that is suppressed.
 */
@SuppressLint("ViewConstructor")
class SeatView constructor(context: Context, private val index: Int) :
    FrameLayout(context) {
    /**
     * Only non-null lookups are stored, so an id missing from the layout is searched again on
     * every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Sent inside ItemResultEvent when message 1 is handled, and startResultAnim resets it to
     * false, so a caller that marks this seat as last must do so after that call and before the
     * message fires.
     */
    var isLast = false
    /**
     * Read when the runnable and message 1 actually run, not when they are scheduled, so a later
     * startResultAnim call before they fire changes the result they show and post.
     */
    private var gameResult: GameResult? = null
    private var user: GamePlayer? = null
    private var alphaAnimatorSet: AnimatorSet? = null
    /**
     * Each handler message replaces these sets, so clearAnim cancels only the most recent instance
     * of each.
     */
    var rewardAnim: AnimatorSet? = null
    var rewardNumAnim: AnimatorSet? = null
    var rewardValueAnim: AnimatorSet? = null
    private val delayResultRunnable = DelayResultRunnable()
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view.
     */
    private val delayHandler = DelayHandler()

    init {
        LayoutInflater.from(context).inflate(R.layout.bigwin_item_seat, this)
        // The drawable is looked up by name with a 1-based number, so index 0 resolves bigwin_no1
        // and index 7 resolves bigwin_no8.
        findCachedView<View>(R.id.view_bottom)?.setBackgroundResource(
            ResourceUtils.getDrawableId(
                "bigwin_no${index + 1}"
            )
        )
        // For an index outside 0–7 getLightFromIndex returns 0, and setBackgroundResource(0)
        // removes the background.
        findCachedView<View>(R.id.view_light)?.setBackgroundResource(
            getLightFromIndex(
                index
            )
        )
    }

    fun setUser(player: GamePlayer?, withAnim: Boolean = false) {
        // Cancels the running reward and fade animators and drops the pending result and handler
        // messages 1–3, so a switch of user does not leave the old round's effects running.
        clearAnim()
        this.user = player
        // 先隐藏
        findCachedView<PowerFrameLayout>(R.id.view_value)?.alpha = 0.0f
        findCachedView<TextViewRobot>(R.id.view_reward_num)?.alpha = 0.0f
        findCachedView<ImageView>(R.id.view_reward)?.alpha = 0.0f
        findCachedView<ImageView>(R.id.view_svga)?.visibility = View.GONE

        if (player == null) {
            if (withAnim) {
                // 正常有动画
                val alphaLight =
                    ObjectAnimator.ofFloat(findCachedView<View>(R.id.view_light), "alpha", 1.0f, 0.0f).setDuration(500)
                // The keyframes 1, 0, 0 over 500 ms bring the avatar to 0 after 250 ms and hold it
                // there, so it vanishes twice as fast as the light.
                val alphaAvatar =
                    ObjectAnimator.ofFloat(findCachedView<PowerImageView>(R.id.view_avatar), "alpha", 1.0f, 0.0f, 0.0f)
                        .setDuration(500)
                alphaAnimatorSet = AnimatorSet()
                alphaAnimatorSet?.playTogether(alphaLight, alphaAvatar)
                alphaAnimatorSet?.addListener(object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // 因为异步操作，所以需要再次进行判断
                        if (this@SeatView.user == null) {
                            // The callback reads the user field rather than the player argument,
                            // so the end state follows whichever user is current when the set
                            // finishes or is cancelled.
                            clearUser()
                        } else {
                            showUser()
                        }
                    }
                })
                alphaAnimatorSet?.start()
            } else {
                // 没动画
                clearUser()
            }
        } else {
            if (withAnim) {
                // showUser sets both alphas to 1 and starts the avatar load before the animators
                // drive them from 0 back up.
                showUser()
                // 正常有动画
                val alphaLight =
                    ObjectAnimator.ofFloat(findCachedView<View>(R.id.view_light), "alpha", 0.0f, 1.0f).setDuration(500)
                // The keyframes 0, 0, 1 keep the avatar hidden for the first 250 ms and fade it in
                // over the last 250 ms, while the light fades in across the whole 500 ms.
                val alphaAvatar =
                    ObjectAnimator.ofFloat(findCachedView<PowerImageView>(R.id.view_avatar), "alpha", 0.0f, 0.0f, 1.0f)
                        .setDuration(500)
                alphaAnimatorSet = AnimatorSet()
                alphaAnimatorSet?.playTogether(alphaLight, alphaAvatar)
                alphaAnimatorSet?.addListener(object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // 因为异步操作，所以需要再次进行判断
                        if (this@SeatView.user == null) {
                            clearUser()
                        } else {
                            showUser()
                        }
                    }
                })
                alphaAnimatorSet?.start()
            } else {
                // 没动画
                showUser()
            }
        }
    }

    /**
     * delayTime is in milliseconds. The result views change only when the runnable runs, not
     * during this call.
     */
    fun startResultAnim(gameResult: GameResult?, delayTime: Long) {
        this.gameResult = gameResult
        isLast = false
        postDelayed(delayResultRunnable, delayTime)
    }

    /**
     * Hides the light, avatar and amount but leaves running animators and pending messages
     * untouched; those are cleared only by clearAnim.
     */
    fun clearUser() {
        user = null
        findCachedView<View>(R.id.view_light)?.alpha = 0.0f
        findCachedView<PowerImageView>(R.id.view_avatar)?.alpha = 0.0f
        findCachedView<PowerFrameLayout>(R.id.view_value)?.alpha = 0.0f
    }

    /**
     * Reads the user field, so it must run after the field is assigned. With no user the avatar
     * URL passed is null.
     */
    private fun showUser() {
        findCachedView<View>(R.id.view_light)?.alpha = 1.0f
        findCachedView<PowerImageView>(R.id.view_avatar)?.alpha = 1.0f
        ImageLoader2.load(
            this.context, findCachedView<PowerImageView>(R.id.view_avatar),
            user?.avatar, R.drawable.ic_mine_avatar
        )
    }

    /**
     * The colours repeat in pairs: 0 and 6 are purple, 1 and 7 yellow, 2 and 4 pink, and 3 and 5
     * green.
     */
    private fun getLightFromIndex(index: Int?): Int {
        return when (index) {
            0 -> R.mipmap.bigwin_purplelight
            1 -> R.mipmap.bigwin_yellowlight
            2 -> R.mipmap.bigwin_pinklight
            3 -> R.mipmap.bigwin_greenlight
            4 -> R.mipmap.bigwin_pinklight
            5 -> R.mipmap.bigwin_greenlight
            6 -> R.mipmap.bigwin_purplelight
            7 -> R.mipmap.bigwin_yellowlight
            else -> 0
        }
    }

    /**
     * Cancels the animators and drops the posted runnable and messages, so none of them fires on a
     * view that is no longer attached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnim()
    }


    private fun clearAnim() {
        rewardAnim?.cancel()
        rewardNumAnim?.cancel()
        rewardValueAnim?.cancel()
        alphaAnimatorSet?.cancel()
        // Passing null removes every message and callback queued on this handler, which covers
        // messages 1, 2 and 3.
        delayHandler.removeCallbacksAndMessages(null)
        removeCallbacks(delayResultRunnable)
    }

    private inner class DelayResultRunnable : Runnable {
        /**
         * Timeline from this point: message 1 at 3750 ms, then messages 2 and 3 together at 4250
         * ms. With a delayTime of 1000, the result event is posted 4750 ms after startResultAnim.
         */
        override fun run() {
            // 开始播动画了
            findCachedView<ImageView>(R.id.view_svga)?.visibility =
                View.VISIBLE
            ImageLoader2.loadSvga(
                context,
                findCachedView<ImageView>(R.id.view_svga),
                "bigwinner/open_box.svga", 1, true,
                OpenBoxListener(this@SeatView)
            )
            // 显示结果
            // 显示礼物
            ImageLoader2.load(this@SeatView.context, findCachedView<ImageView>(R.id.view_reward), gameResult?.reward?.img)
            // The gift image is loaded now but stays at alpha 0 until message 1 animates it.
            delayHandler.sendEmptyMessageDelayed(1,3750)

            // 显示礼物个数
            findCachedView<TextViewRobot>(R.id.view_reward_num)?.setText("x${gameResult?.reward?.num}")
            delayHandler.sendEmptyMessageDelayed(2,4250)
            // 显示收益
            findCachedView<IconTextLayout>(R.id.view_money)?.setText(AmountFormatter.format((gameResult?.reward?.amount ?: 0).toLong()))
            // A missing reward or amount is formatted as 0. The count and amount are set now and
            // stay hidden until their messages run 4250 ms in.
            delayHandler.sendEmptyMessageDelayed(3,4250)
        }
    }

    /**
     * Message codes are 1 for the gift pop and result event, 2 for the reward count, and 3 for the
     * amount.
     */
    private inner class DelayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The event is posted before the gift animation starts, so listeners hear the result
            // as the gift appears, not after it fades.
            if (msg.what == 1) {
                // 通知结果
                EventBus.post(ItemResultEvent(isLast, gameResult))
                // 弹出+消失
                val translation =
                    ObjectAnimator.ofFloat(
                        findCachedView<ImageView>(R.id.view_reward), "translationY", ResourceUtils.dp(15f).toFloat(),
                        -ResourceUtils.dp(10f).toFloat(), -ResourceUtils.dp(4f).toFloat()
                    )
                        .setDuration(500)
                val rewardInAnim =
                    ViewUtils.alphaAnimator(findCachedView<ImageView>(R.id.view_reward), 0f, 1f, 250)
                val rotationAnim =
                    ObjectAnimator.ofFloat(
                        findCachedView<ImageView>(R.id.view_reward),
                        "rotation",
                        0f,
                        35f,
                        0f
                    ).setDuration(500)
                // The sequence of fade-in, hold and fade-out lasts 500 + 2750 + 1000 = 4250 ms and
                // ends with the gift at alpha 0.
                val set = AnimatorSet()
                val inAnim =
                    ObjectAnimator.ofFloat(findCachedView<ImageView>(R.id.view_reward), "alpha", 0f, 1f)
                        .setDuration(500)
                val waitAnim =
                    ObjectAnimator.ofFloat(findCachedView<ImageView>(R.id.view_reward), "alpha", 1f, 1f)
                        .setDuration(2750)
                val outAnim =
                    ObjectAnimator.ofFloat(findCachedView<ImageView>(R.id.view_reward), "alpha", 1f, 0f)
                        .setDuration(1000)
                set.playSequentially(inAnim, waitAnim, outAnim)

                rewardAnim = AnimatorSet()
                // Played together, the set lasts as long as its longest child, 4250 ms, while the
                // translation and rotation finish after 500 ms.
                rewardAnim?.playTogether(translation, rewardInAnim, rotationAnim, set)
                rewardAnim?.start()
            } else if (msg.what == 2) {
                val rewardInAnim =
                    ObjectAnimator.ofFloat(
                        findCachedView<TextViewRobot>(R.id.view_reward_num),
                        "alpha",
                        0f,
                        1f
                    ).setDuration(750)
                // The keyframes 1, 1, 1, 0 split 3000 ms into three 1000 ms steps, so the count
                // fades out only during the last second.
                val rewardOutAnim =
                    ObjectAnimator.ofFloat(
                        findCachedView<TextViewRobot>(R.id.view_reward_num),
                        "alpha",
                        1f,
                        1f,
                        1f,
                        0f
                    ).setDuration(3000)
                rewardNumAnim = AnimatorSet()
                rewardNumAnim?.playTogether(rewardInAnim, rewardOutAnim)
                rewardNumAnim?.start()
            } else if (msg.what == 3) {
                val rewardInAnim =
                    ObjectAnimator.ofFloat(
                        findCachedView<PowerFrameLayout>(R.id.view_value),
                        "alpha",
                        0f,
                        1f
                    ).setDuration(750)
                // Both keyframes are 1, so after fading in over 750 ms the amount simply holds for
                // 1000 ms. Nothing here hides it again; setUser or clearUser does that.
                val rewardOutAnim =
                    ObjectAnimator.ofFloat(
                        findCachedView<PowerFrameLayout>(R.id.view_value),
                        "alpha",
                        1f,
                        1f
                    ).setDuration(1000)
                rewardValueAnim = AnimatorSet()
                rewardValueAnim?.playSequentially(rewardInAnim, rewardOutAnim)
                rewardValueAnim?.start()
            }
        }
    }

    /**
     * Checks the cache first and calls findViewById only on a miss. The cast is unchecked, so a
     * type that does not match the id fails where the result is used.
     */
    fun <T : View> findCachedView(id: Int): T? {
        var cachedViewHolder: T? = viewCache[id] as T?
        if (cachedViewHolder == null) {
            cachedViewHolder = this.findViewById(id) as T?
            if (cachedViewHolder != null) {
                viewCache[id] = cachedViewHolder
            }
        }
        return cachedViewHolder
    }

    /**
     * After clearing, each id is searched again through findViewById on its next lookup.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

}
