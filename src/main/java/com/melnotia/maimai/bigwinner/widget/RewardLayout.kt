/*
 * Shows game rewards as a horizontal row of tiles that enter one by one and then leave together.
 * The first tile fades in at a fixed spot; each later one waits for the existing row to slide
 * until the row plus the new tile is centered, then rises from below. rectF holds the row's
 * current edges and is shared by placement and scrolling, so results must be added in sequence.
 * When the result marked last has entered, a chain of listeners flashes every light, fades every
 * background, shrinks every icon toward one point and finally calls finishListener.
 */
package com.melnotia.maimai.bigwinner.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.GameResult
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.TextViewRobot
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.SimpleAnimatorListener

class RewardLayout : FrameLayout {

    companion object {
        /**
         * Length in milliseconds of the entry and scroll animations; the closing flash runs for
         * twice this.
         */
        private const val ANIM_DURATION = 1000L
    }

    /**
     * Groups the three views of one tile: bgView carries the count text, rewardView is the icon
     * and lightView is the glow drawn above both.
     */
    inner class ViewItem(
        val bgView: View,
        val rewardView: View,
        val lightView: View
    )

    /**
     * Tracks the row in this layout's pixels: left and right are its outer edges and top is where
     * tiles sit. Left and right start equal, so the row begins empty, and each new tile pushes
     * right outward.
     */
    private val rectF = RectF(
        ResourceUtils.dp(137f).toFloat(),
        ResourceUtils.dp(82.5f).toFloat(),
        ResourceUtils.dp(137f).toFloat(),
        ResourceUtils.dp(138f).toFloat()
    )

    /**
     * Called when the last icon's fly-off ends; cleared on detach so a chain that finishes later
     * notifies nobody.
     */
    var finishListener: Animator.AnimatorListener? = null

    /**
     * itemWidth is one tile slot, the same as the light's size; itemHeight is how far a new tile
     * rises; itemSnap is the gap between slots; lightDiff insets the 30dp background and icon
     * inside the 37dp light, as 3.5 + 30 + 3.5 = 37.
     */
    private val itemWidth = ResourceUtils.dp(37f).toInt()
    private val itemHeight = ResourceUtils.dp(55.5f).toInt()
    private val itemSnap = ResourceUtils.dp(1.0f).toInt()
    private val lightDiff = ResourceUtils.dp(3.5f).toInt()

    private val itemList = mutableListOf<ViewItem>()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        finishListener = null
    }

    private fun init(context: Context) {

    }

    /**
     * With tiles already shown, the row scrolls before the new tile is added; otherwise the tile
     * is added at once. isLast hangs the closing chain on the new tile's entry animation.
     */
    fun addResult(gameResult: GameResult, isLast: Boolean) {
        if (itemList.size > 0) {
            if (isLast) {
                scrollList(gameResult, dismissAllBgListener)
            } else {
                scrollList(gameResult, null)
            }
        } else {
            if (isLast) {
                addItem(gameResult, dismissAllBgListener)
            } else {
                addItem(gameResult, null)
            }
        }
    }

    // Final sequence after the last result: flash all items, fade the backgrounds, then move rewards to the top.
    private val dismissAllBgListener = object : SimpleAnimatorListener() {
        // Runs once the last tile has finished entering, and starts the light flash.
        override fun onAnimationEnd(animator: Animator) {
            super.onAnimationEnd(animator)
            flashAllItem(flashListener)

        }
    }

    private val flashListener = object : SimpleAnimatorListener() {
        override fun onAnimationEnd(animator: Animator) {
            super.onAnimationEnd(animator)
            dismissAllBg(transAllToTopListener)
        }
    }

    private val transAllToTopListener = object : SimpleAnimatorListener() {
        override fun onAnimationEnd(animator: Animator) {
            super.onAnimationEnd(animator)
            // An exception from the fly-off is printed and swallowed, so it does not escape the
            // animation callback.
            try {
                transAllToTop(finishListener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Moves every icon to the same translation of 140.5dp by 22dp while shrinking it to nothing
     * over 300ms. Only the last tile's set gets the listener; all sets share one duration and
     * start together, so that one callback marks the step's end.
     */
    private fun transAllToTop(listener: Animator.AnimatorListener?) {
        for ((index, item) in itemList.withIndex()) {
            val animator = AnimatorSet()
            animator.playTogether(
                ObjectAnimator.ofFloat(
                    item.rewardView,
                    "translationX",
                    item.rewardView.translationX,
                    ResourceUtils.dp(140.5f).toFloat()
                ),
                ObjectAnimator.ofFloat(
                    item.rewardView,
                    "translationY",
                    item.rewardView.translationY,
                    ResourceUtils.dp(22f).toFloat()
                ),
                ObjectAnimator.ofFloat(item.rewardView, "scaleX", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(item.rewardView, "scaleY", 1.0f, 0.0f)
            )
            if (index == itemList.size - 1 && listener != null) {
                animator.addListener(listener)
            }
            animator.duration = 300
            animator.start()
        }
    }

    /**
     * Fades each background, and the count text inside it, to transparent in 200ms; the icon and
     * light are separate views and stay as they are.
     */
    private fun dismissAllBg(listener: Animator.AnimatorListener?) {
        for ((index, item) in itemList.withIndex()) {
            val animator = ObjectAnimator.ofFloat(
                item.bgView,
                "alpha",
                1.0f,
                0.0f
            ).setDuration(200)
            if (index == itemList.size - 1) {
                animator.addListener(listener)
            }
            animator.start()
        }
    }

    /**
     * The 13 keyframes give six rises from 0 to 1 over the 2000ms run, about 167ms per segment,
     * ending hidden at 0.
     */
    private fun flashAllItem(listener: Animator.AnimatorListener?) {
        for ((index, item) in itemList.withIndex()) {
            val animator = ObjectAnimator.ofFloat(
                item.lightView,
                "alpha",
                0.0f,
                1.0f,
                0.0f,
                1.0f,
                0.0f,
                1.0f,
                0.0f,
                1.0f,
                0.0f,
                1.0f,
                0.0f
            ).setDuration(ANIM_DURATION * 2)
            if (index == itemList.size - 1) {
                animator.addListener(listener)
            }
            animator.start()
        }
    }

    /**
     * Example at density 1 in a 360px wide view holding one tile: left 137 and right 174, so the
     * row will be 37 + 37 + 1 = 75 wide and should start at (360 − 75) / 2 = 142.5; distance is
     * 137 − 142.5 = −5.5, moving tiles 5.5px right.
     */
    private fun scrollList(gameResult: GameResult, listener: Animator.AnimatorListener?) {
        // Shift so that the row, including the item about to be added, ends up centered.
        val distance = rectF.left - (measuredWidth - (rectF.width() + itemWidth + itemSnap)) / 2
        // Every tile moves by the same distance; only the last tile's move carries the callback
        // that updates rectF and adds the new tile.
        for ((index, item) in itemList.withIndex()) {
            if (index == itemList.size - 1) {
                scrollItem(distance, item, object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animator: Animator) {
                        super.onAnimationEnd(animator)
                        // rectF shifts only when the scroll ends, so the new tile is placed from
                        // the shifted edge; in the example left becomes 142.5 and right 179.5.
                        rectF.left -= distance
                        rectF.right -= distance
                        addItem(gameResult, listener)
                    }
                })
            } else {
                scrollItem(distance, item, null)
            }
        }
    }

    /**
     * Shifts a tile's three views from their current translation, so repeated scrolls accumulate;
     * the listener rides on the background's move.
     */
    private fun scrollItem(distance: Float, viewItem: ViewItem, listener: Animator.AnimatorListener?) {
        ObjectAnimator.ofFloat(
            viewItem.bgView,
            "translationX",
            viewItem.bgView.translationX,
            viewItem.bgView.translationX - distance
        ).setDuration(ANIM_DURATION).apply {
            if (listener != null) {
                addListener(listener)
            }
        }.start()
        ObjectAnimator.ofFloat(
            viewItem.rewardView,
            "translationX",
            viewItem.rewardView.translationX,
            viewItem.rewardView.translationX - distance
        ).setDuration(ANIM_DURATION).start()
        ObjectAnimator.ofFloat(
            viewItem.lightView,
            "translationX",
            viewItem.lightView.translationX,
            viewItem.lightView.translationX - distance
        ).setDuration(ANIM_DURATION).start()
    }


    private fun addItem(gameResult: GameResult, listener: Animator.AnimatorListener?) {
        val viewItem = generateItem(gameResult)
        // The size check runs before the tile is appended, so only the first tile fades in place.
        if (itemList.size == 0) {
            showItemAlpha(viewItem, listener)
        } else {
            showItemFromBottom(viewItem, listener)
        }
        // Appended after generateItem, which reads the old size to decide on the leading gap.
        itemList.add(viewItem)
    }

    /**
     * Fades in background and icon together; the light stays at the alpha of 0 set in
     * generateItem.
     */
    private fun showItemAlpha(viewItem: ViewItem, listener: Animator.AnimatorListener?) {
        ObjectAnimator.ofFloat(viewItem.bgView, "alpha", 0.0f, 1.0f).setDuration(ANIM_DURATION).apply {
            if (listener != null) {
                addListener(listener)
            }
        }.start()

        ObjectAnimator.ofFloat(viewItem.rewardView, "alpha", 0.0f, 1.0f).setDuration(ANIM_DURATION).start()
    }

    /**
     * Each view starts itemHeight below its resting translation and rises back to it. The listener
     * rides on the light's move even though the light is still transparent; only the icon
     * decelerates.
     */
    private fun showItemFromBottom(viewItem: ViewItem, listener: Animator.AnimatorListener?) {
        ObjectAnimator.ofFloat(
            viewItem.lightView,
            "translationY",
            viewItem.lightView.translationY + itemHeight,
            viewItem.lightView.translationY
        ).setDuration(ANIM_DURATION).apply {
            if (listener != null) {
                addListener(listener)
            }
        }.start()
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    viewItem.bgView,
                    "translationY",
                    viewItem.bgView.translationY + itemHeight,
                    viewItem.bgView.translationY
                ),
                ObjectAnimator.ofFloat(viewItem.bgView, "alpha", 0.0f, 1.0f)
            )
            setDuration(ANIM_DURATION).start()
        }
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    viewItem.rewardView,
                    "translationY",
                    viewItem.rewardView.translationY + itemHeight,
                    viewItem.rewardView.translationY
                ),
                ObjectAnimator.ofFloat(viewItem.rewardView, "alpha", 0.0f, 1.0f)
            )
            setDuration(ANIM_DURATION)
            setInterpolator(DecelerateInterpolator())
        }.start()
    }

    /**
     * Builds one tile just right of the row and widens rectF for it. Background, icon and light
     * are direct children of this layout placed through translation, with the count text inside
     * the background. The light is added last, so it draws on top.
     */
    private fun generateItem(result: GameResult): ViewItem {
        val bgView = PowerFrameLayout(context).apply {
            setRoundRadius(ResourceUtils.dp(6.0f))
            setBgGradientDirection(1)
            setBgGradientColor(
                intArrayOf(Color.parseColor("#01563A91"), Color.parseColor("#FF6245A2"))
            )
            val lp = LayoutParams(
                ResourceUtils.dp(30.0f).toInt(),
                ResourceUtils.dp(52.0f).toInt()
            )
            this@RewardLayout.addView(this, lp)
            translationX = rectF.right + itemSnap + lightDiff
            translationY = rectF.top + lightDiff
            val countView = TextViewRobot(context).apply {
                text = "x${result.reward?.num}"
                setTextSize(10f)
                setTextColor(Color.parseColor("#FAF46F"))
                includeFontPadding = false
                paint?.isFakeBoldText = true
            }
            val countLp = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            )
            countLp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            countLp.bottomMargin = ResourceUtils.dp(4.0f).toInt()
            addView(countView, countLp)
        }
        // addView here resolves to this layout, since ImageView has none.
        val iconView = ImageView(context).apply {
            val iconLp = LayoutParams(
                ResourceUtils.dp(30.0f).toInt(),
                ResourceUtils.dp(30.0f).toInt()
            )
            addView(this, iconLp)
            ImageLoader2.loadImage(context, this, result.reward?.img)
            translationX = rectF.right + itemSnap + lightDiff
            translationY = rectF.top + lightDiff
        }
        val lightView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.mipmap.bigwin_ic_win_reward_light)
            alpha = 0.0f
            val lightLp = LayoutParams(
                ResourceUtils.dp(37.0f).toInt(),
                ResourceUtils.dp(37.0f).toInt()
            )
            addView(this, lightLp)
            translationX = rectF.right + itemSnap
            translationY = rectF.top
        }
        // The first tile adds only itemWidth and later ones itemWidth plus itemSnap. From right
        // 137 at density 1, the first tile ends at 174; the second is placed at 175 and ends at
        // 212.
        rectF.right = rectF.right + itemWidth + if (itemList.size > 0) itemSnap else 0
        return ViewItem(
            bgView,
            iconView,
            lightView
        )
    }

    /**
     * Memoizes findViewById by id. A lookup that finds nothing is not stored and is retried next
     * time; a stored view keeps being returned until clearCache empties the map.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    fun findCachedView(i: Int): View? {
        return viewCache[i] ?: findViewById<View?>(i)?.apply {
            viewCache[i] = this
        }
    }

    fun clearCache() {
        viewCache.clear()
    }

}
