/*
 * Renders each LuckyGoldPack as a list row: the row's countdown view gets the item, the avatar
 * loads with a placeholder, and the status code picks the background and label. convert hands each
 * item to bindPackItem. bindToRecyclerView adds a custom item animator once the base binding is
 * done.
 */
package com.melnotia.maimai.redpackage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack
import com.melnotia.maimai.redpackage.widget.CountdownRedPackView
import com.melnotia.maimai.ui.glide.ImageLoader2

class RedPackageListAdapter : PTBaseAdapter<LuckyGoldPack, BaseViewHolder>(R.layout.item_redpack_dialog_list) {
    override fun convert(helper: BaseViewHolder?, item: LuckyGoldPack?) {
        bindPackItem(helper, item)
    }

    /**
     * Sets a new DefaultItemAnimator with 300 ms add and remove times, replacing any animator
     * already there. If recyclerView is null, the base call still runs but no animator is set.
     */
    override fun bindToRecyclerView(recyclerView: RecyclerView?) {
        super.bindToRecyclerView(recyclerView)
        val defaultItemAnimator = DefaultItemAnimator()
        defaultItemAnimator.addDuration = 300
        defaultItemAnimator.removeDuration = 300
        recyclerView?.itemAnimator = defaultItemAnimator
    }

    protected fun bindPackItem(holder: BaseViewHolder?, pack: LuckyGoldPack?) {
        super.convert(holder, pack)
        val index = holder?.adapterPosition
        val bgIv: ImageView? = holder?.getViewOrNull(R.id.bg_redpackage_item)
        val packageAvatarIv = holder?.getViewOrNull<ImageView>(R.id.iv_redpackage_item_avatar)
        val statusTv = holder?.getViewOrNull<TextView>(R.id.tv_redpack_item_status)
        val countdownView = holder?.getViewOrNull<CountdownRedPackView>(R.id.tv_redpack_item_cutdowntime)
        countdownView?.setData(pack)
        ImageLoader2.loadImage(mContext, packageAvatarIv, pack?.avatar, R.drawable.ic_chat_room_user_avatar)
        // Resets the background and hides the label before the status branches run, so a reused
        // holder that last showed status 2 or 3 doesn't keep that look for a status 1 item.
        bgIv?.setImageResource(R.mipmap.bg_redpackage_normal)
        statusTv?.visibility = View.GONE
        val status = pack?.status
        // Status 1, null or any other value keeps the defaults. For example, status 3 shows the
        // redpack_empty text on the none background.
        if (status == 1) {
            // 未抢
        } else if (status == 2) {
            // 已抢
            statusTv?.visibility = View.VISIBLE
            statusTv?.text = ResourceUtils.getString(R.string.redpack_got)
            bgIv?.setImageResource(R.mipmap.bg_redpackage_none)
        } else if (status == 3) {
            //已派完
            statusTv?.visibility = View.VISIBLE
            statusTv?.text = ResourceUtils.getString(R.string.redpack_empty)
            bgIv?.setImageResource(R.mipmap.bg_redpackage_none)
        }
    }

    companion object {
        private const val TAG = "RedPackageListAdapter"
    }
}
