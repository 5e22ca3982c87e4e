/*
 * Binds ranking entries on the home ranking list, choosing one of two layouts from each
 * RankingConfig's type. Type 6 entries use a two-avatar layout with a fixed background. Every
 * other type uses a single-avatar layout whose background depends on the type. The type delegate
 * and convert apply the same type-6 test, so each item is bound to the layout it was inflated
 * with. The context used for image loading is captured when view holders are created, and
 * LoadMoreModule adds the library's load-more support.
 */
package com.melnotia.maimai.module.chatroom.rank.home

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.net.model.rank.RankingConfig
import com.melnotia.maimai.ui.glide.ImageLoader2

class HomeRankAdapter : BaseDelegateMultiAdapter<RankingConfig, BaseViewHolder>(null),
    LoadMoreModule {
    /**
     * Set in onCreateViewHolder, which runs before any convert call.
     */
    private var mContext: Context? = null
    /**
     * White placeholder set on each avatar before loading and also passed to the loader as the
     * fallback.
     */
    private val defaultId = R.color.white

    private class RankItemTypeDelegate : BaseMultiTypeDelegate<RankingConfig>() {
        /**
         * A missing config has a null type and falls through to view type 1.
         */
        override fun getItemType(data: List<RankingConfig>, position: Int): Int {
            val config = ListUtils.getItem(data, position)
            return when (config?.type) {
                6 -> {
                    2
                }
                else -> {
                    1
                }
            }
        }
    }

    init {
        val typeDelegate = RankItemTypeDelegate()
        // The keys 1 and 2 must match the values returned by getItemType.
        typeDelegate.addItemType(1, R.layout.item_homerank_top3)
        typeDelegate.addItemType(2, R.layout.item_homerank_cp)
        this.setMultiTypeDelegate(typeDelegate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        mContext = parent.context
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(helper: BaseViewHolder, item: RankingConfig) {
        when (item.type) {
            6 -> {
                convertCP(helper, item)
            }
            else -> {
                convertTop3(helper, item)
            }
        }
    }

    private fun convertTop3(holder: BaseViewHolder?, config: RankingConfig?) {
        val ivBg = holder?.getViewOrNull<ImageView>(R.id.iv_item_bg)
        val tvName = holder?.getViewOrNull<TextView>(R.id.tv_item_name)
        val ivAvatar = holder?.getViewOrNull<ImageView>(R.id.iv_item_avatar)

        // E.g. type 2 gets the charm background; an unlisted type such as 3 gets bg_rank_top.
        val defBgResId = when (config?.type) {
            5 -> R.drawable.bg_rank_family
            2 -> R.drawable.bg_rank_charm
            1 -> R.drawable.bg_rank_wealth
            9 -> R.drawable.bg_rank_pk
            else -> R.drawable.bg_rank_top
        }

        ImageLoader2.setBackground(mContext, ivBg, ImageLoader2.getDrawable(defBgResId))
        tvName?.text = config?.name
        // Recycled holders are reset first, so a row without users does not keep the previous
        // row's avatar.
        ivAvatar?.setImageResource(defaultId)

        // A null or empty user list counts as 0; only the first user's portrait is shown.
        val count = if (config?.users.isNullOrEmpty()) 0 else config?.users?.size
        if (count!! > 0) {
            ImageLoader2.loadImage(mContext, ivAvatar, config?.users?.get(0)?.headPortrait, defaultId)
        }
    }

    private fun convertCP(holder: BaseViewHolder?, config: RankingConfig?) {
        val ivBg = holder?.getViewOrNull<ImageView>(R.id.iv_item_bg)
        val tvName = holder?.getViewOrNull<TextView>(R.id.tv_item_name)
        val ivAvatar = holder?.getViewOrNull<ImageView>(R.id.iv_item_avatar_1)
        val ivAvatar2 = holder?.getViewOrNull<ImageView>(R.id.iv_item_avatar_2)

        ImageLoader2.setBackground(mContext, ivBg, ImageLoader2.getDrawable(R.drawable.bg_rank_cp))
        tvName?.text = config?.name
        ivAvatar?.setImageResource(defaultId)
        ivAvatar2?.setImageResource(defaultId)

        // The first avatar needs at least one user and the second at least two, e.g. with one user
        // the second avatar keeps the white placeholder.
        if ((if (config?.users.isNullOrEmpty()) 0 else config?.users?.size)!! > 0) {
            ImageLoader2.loadImage(mContext, ivAvatar, config?.users?.get(0)?.headPortrait, defaultId)
        }
        if ((if (config?.users.isNullOrEmpty()) 0 else config?.users?.size)!! > 1) {
            ImageLoader2.loadImage(mContext, ivAvatar2, config?.users?.get(1)?.headPortrait, defaultId)
        }
    }
}
