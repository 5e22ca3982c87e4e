/*
 * Shows ranking entries as styled cards, each with one of three layouts picked by the entry's
 * styleType. RankTypeDelegate maps styleType to a view type, and init ties each view type to its
 * layout. convert then sets the title and its font, sets margins from the item's list position,
 * and picks a gradient and shadow from the entry's type. Last, it hands off to one of three
 * binders that reset the avatar slots and fill them from the entry's users list. The binder that
 * convert picks must match the layout the delegate chose, or the view lookups would find the wrong
 * views.
 */
package com.melnotia.maimai.module.chatroom.rank

import android.graphics.Color
import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.net.model.rank.RankingConfig
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DensityUtils
import com.melnotia.maimai.ui.glide.GlideImageLoader
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout

class RankAdapter : PTBaseAdapter<RankingConfig, BaseViewHolder>(null) {
    /**
     * View types 1, 2 and 3 are registered here and must be the same values that
     * RankTypeDelegate.getItemType returns, so each item inflates the layout holding the ids its
     * binder looks up.
     */
    init {
        val rankTypeDelegate = RankTypeDelegate()
        rankTypeDelegate.registerItemType(1, R.layout.item_rank_top3)
        rankTypeDelegate.registerItemType(2, R.layout.item_rank_cp)
        rankTypeDelegate.registerItemType(3, R.layout.item_rank_weekly)
        setMultiTypeDelegate(rankTypeDelegate)
    }

    override fun convert(helper: BaseViewHolder?, item: RankingConfig?) {
        val bg = helper?.getView<PowerLinearLayout>(R.id.bg_item_rank)
        val bgShadow = helper?.getView<ImageView>(R.id.bg_item_rank_shadow)
        val tvTitle = helper?.getView<TextView>(R.id.tv_rank_title)
        tvTitle?.text = item?.name

        if (tvTitle != null) {
            // The title uses a bundled font read from the assets folder on every bind.
            tvTitle.typeface = Typeface.createFromAsset(mContext.assets, "fonts/home_rank.ttf")
        }

        val adapterPosition = helper?.adapterPosition

        // Every registered layout must place bg_item_rank and bg_item_rank_shadow directly in a
        // FrameLayout, because their layout params are cast to FrameLayout.LayoutParams.
        val lpRoot = bg?.layoutParams as FrameLayout.LayoutParams
        val lpShadow = bgShadow?.layoutParams as FrameLayout.LayoutParams

        // Even positions get an 18dp start margin and odd ones 7.5dp; for example position 4 gives
        // 4 rem 2 = 0, so 18dp, and position 5 gives 7.5dp. A null position matches neither
        // branch, so the margins keep whatever values they had.
        when (adapterPosition?.rem(2)) {
            0 -> {
                lpRoot.marginStart = DensityUtils.dp2px(mContext, 18F)
                lpShadow.marginStart = DensityUtils.dp2px(mContext, 18F)
            }
            1 -> {
                lpRoot.marginStart = DensityUtils.dp2px(mContext, 7.5F)
                lpShadow.marginStart = DensityUtils.dp2px(mContext, 7.5F)
            }
        }

        // Only positions 0 and 1 get a 26dp top margin; every other position sets it back to 0,
        // which clears the margin on a recycled view that last showed one of the first two items.
        lpRoot.topMargin = if (adapterPosition == 0 || adapterPosition == 1) {
            DensityUtils.dp2px(mContext, 26F)
        } else {
            0
        }

        // Setting the params again is what makes the changed margins take effect on the views.
        bg?.layoutParams = lpRoot
        bgShadow?.layoutParams = lpShadow

        // The entry's type picks the card gradient and shadow drawable. Type 4, any unlisted value
        // and a null item fall to the else branch, which looks the same as type 1.
        when (item?.type) {
            1 -> {
                bg?.setBgGradientColor(intArrayOf(
                        Color.parseColor("#736DFF"),
                        Color.parseColor("#BA99FF")
                ))
                bgShadow?.setImageResource(R.drawable.bg_shadow_wealth)
            }
            2 -> {
                bg?.setBgGradientColor(intArrayOf(
                        Color.parseColor("#F7C598"),
                        Color.parseColor("#FF8886")
                ))
                bgShadow?.setImageResource(R.drawable.bg_shadow_charm)
            }
            3 -> {
                bg?.setBgGradientColor(intArrayOf(
                        Color.parseColor("#44DEC5"),
                        Color.parseColor("#4EBCFA")
                ))
                bgShadow?.setImageResource(R.drawable.bg_shadow_room)
            }
            5 -> {
                bg?.setBgGradientColor(intArrayOf(
                        Color.parseColor("#A3B4FE"),
                        Color.parseColor("#47A3FF")
                ))
                bgShadow?.setImageResource(R.drawable.bg_shadow_family)
            }
            7 -> {
                bg?.setBgGradientColor(intArrayOf(
                        Color.parseColor("#F9B4BD"),
                        Color.parseColor("#9573DB")
                ))
                bgShadow?.setImageResource(R.drawable.bg_shadow_weeklywealth)
            }
            8 -> {
                bg?.setBgGradientColor(intArrayOf(
                        Color.parseColor("#F9DFAE"),
                        Color.parseColor("#DB73D0")
                ))
                bgShadow?.setImageResource(R.drawable.bg_shadow_weeklycharm)
            }
            6 -> {
                bg?.setBgGradientColor(intArrayOf(
                        Color.parseColor("#FF9F9F"),
                        Color.parseColor("#FF7390")
                ))
                bgShadow?.setImageResource(R.drawable.bg_shadow_cp)
            }
            else -> {
                bg?.setBgGradientColor(intArrayOf(
                        Color.parseColor("#736DFF"),
                        Color.parseColor("#BA99FF")
                ))
                bgShadow?.setImageResource(R.drawable.bg_shadow_wealth)
            }
        }


        // This dispatch must agree with RankTypeDelegate: styleType 2 or 3 gets its own binder,
        // and anything else, null included, uses the top-3 binder, matching the delegate's default
        // layout 1.
        when (item?.styleType) {
            1 -> bindTop3Avatars(helper, item)
            2 -> bindCpAvatars(helper, item)
            3 -> bindWeeklyAvatars(helper, item)
            else -> bindTop3Avatars(helper, item)
        }
    }

    /**
     * Top3排行榜(styleType = 1)
     */
    private fun bindTop3Avatars(helper: BaseViewHolder?, item: RankingConfig?
    ) {
        val first = helper?.getView<ImageView>(R.id.ic_rank_top3_first)
        val two = helper?.getView<ImageView>(R.id.ic_rank_top3_two)
        val three = helper?.getView<ImageView>(R.id.ic_rank_top3_three)

        // All slots first go back to the empty placeholder, so a recycled view does not keep
        // avatars from a previous entry in slots this entry does not fill.
        first?.setImageResource(R.drawable.ic_homerank_empty)
        two?.setImageResource(R.drawable.ic_homerank_empty)
        three?.setImageResource(R.drawable.ic_homerank_empty)

        // A null users list counts as zero. With two users, slots one and two load avatars and the
        // third keeps the placeholder.
        val usersSize = item?.users?.size ?: 0

        if (usersSize > 0) {
            // Slot i loads users[i].headPortrait only when the list has more than i entries, so
            // get never goes past the end of the list.
            GlideImageLoader.loadAvatar(mContext, first, item?.users?.get(0)?.headPortrait, R.drawable.ic_mine_avatar)
        }

        if (usersSize > 1) {
            GlideImageLoader.loadAvatar(mContext, two, item?.users?.get(1)?.headPortrait, R.drawable.ic_mine_avatar)
        }

        if (usersSize > 2) {
            GlideImageLoader.loadAvatar(mContext, three, item?.users?.get(2)?.headPortrait, R.drawable.ic_mine_avatar)
        }
    }

    /**
     * CP榜(styleType = 2)
     */
    private fun bindCpAvatars(helper: BaseViewHolder?, item: RankingConfig?
    ) {
        val first = helper?.getView<ImageView>(R.id.ic_rank_cp_first)
        val two = helper?.getView<ImageView>(R.id.ic_rank_cp_two)
        // Both CP slots are reset before loading, for the same recycling reason as the top-3
        // binder.
        first?.setImageResource(R.drawable.ic_homerank_empty)
        two?.setImageResource(R.drawable.ic_homerank_empty)

        val usersSize = item?.users?.size ?: 0
        if (usersSize > 0) {
            GlideImageLoader.loadAvatar(mContext, first, item?.users?.get(0)?.headPortrait, R.drawable.ic_mine_avatar)
        }

        // The user count is read again here, but the check matches the earlier one: the second
        // avatar loads only when at least two users exist.
        if ((item?.users?.size ?: 0) > 1) {
            GlideImageLoader.loadAvatar(mContext, two, item?.users?.get(1)?.headPortrait, R.drawable.ic_mine_avatar)
        }
    }

    /**
     * 周榜(styleType = 3)
     */
    private fun bindWeeklyAvatars(helper: BaseViewHolder?, item: RankingConfig?
    ) {
        val first = helper?.getView<ImageView>(R.id.ic_rank_week_first)
        val two = helper?.getView<ImageView>(R.id.ic_rank_week_two)
        val three = helper?.getView<ImageView>(R.id.ic_rank_week_three)
        val four = helper?.getView<ImageView>(R.id.ic_rank_week_four)

        val twoGift = helper?.getView<ImageView>(R.id.ic_rank_week_gift_two)
        val threeGift = helper?.getView<ImageView>(R.id.ic_rank_week_gift_three)
        val fourGift = helper?.getView<ImageView>(R.id.ic_rank_week_gift_four)

        // The weekly layout has four avatar slots. Only slots two to four have gift views; the
        // first slot has none.
        first?.setImageResource(R.drawable.ic_homerank_empty)
        two?.setImageResource(R.drawable.ic_homerank_empty)
        three?.setImageResource(R.drawable.ic_homerank_empty)
        four?.setImageResource(R.drawable.ic_homerank_empty)

        // Gift views are cleared to no image instead of a placeholder, so a slot with no user
        // shows no gift at all.
        twoGift?.setImageDrawable(null)
        threeGift?.setImageDrawable(null)
        fourGift?.setImageDrawable(null)

        val usersSize = item?.users?.size ?: 0

        if (usersSize > 0) {
            GlideImageLoader.loadAvatar(mContext, first, item?.users?.get(0)?.headPortrait, R.drawable.ic_mine_avatar)
        }

        // Each of slots two to four loads both the avatar and the giftImg of the same user. For
        // example, with three users, avatars one to three load, gifts two and three load, slot
        // four keeps the placeholder and fourGift stays empty.
        if ((item?.users?.size ?: 0) > 1) {
            GlideImageLoader.loadAvatar(mContext, two, item?.users?.get(1)?.headPortrait, R.drawable.ic_mine_avatar)
            GlideImageLoader.loadGiftImage(mContext, twoGift, item?.users?.get(1)?.giftImg)
        }

        if ((item?.users?.size ?: 0) > 2) {
            GlideImageLoader.loadAvatar(mContext, three, item?.users?.get(2)?.headPortrait, R.drawable.ic_mine_avatar)
            GlideImageLoader.loadGiftImage(mContext, threeGift, item?.users?.get(2)?.giftImg)
        }

        if ((item?.users?.size ?: 0) > 3) {
            GlideImageLoader.loadAvatar(mContext, four, item?.users?.get(3)?.headPortrait, R.drawable.ic_mine_avatar)
            GlideImageLoader.loadGiftImage(mContext, fourGift, item?.users?.get(3)?.giftImg)
        }
    }

    private class RankTypeDelegate : MultiTypeDelegate<RankingConfig>() {
        override fun getItemType(entity: RankingConfig?): Int {
            // styleType 1, 2 and 3 each map to the same view type. Null or any other value maps to
            // 1, so unknown styles fall back to the top-3 layout.
            return when (entity?.styleType) {
                2 -> 2
                3 -> 3
                1 -> 1
                else -> 1
            }
        }

    }
}
