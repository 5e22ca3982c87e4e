/*
 * Fills top-list rows from CarUserRank: a 1-based position, the avatar with a fallback image, the
 * nickname and the raw amount.
 */
package com.melnotia.maimai.car.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.CarUserRank
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.IconTextLayout

class CarResultTopAdapter : PTBaseAdapter<Any, BaseViewHolder>(R.layout.car_item_result_top) {
    override fun convert(helper: BaseViewHolder?, item: Any?) {
        bindTop(helper, item as CarUserRank?)
    }

    protected fun bindTop(helper: BaseViewHolder?, item: CarUserRank?) {
        super.convert(helper, item)
        val tvTop = helper?.getView<TextView>(R.id.tv_item_top)
        val ivAvatar = helper?.getView<ImageView>(R.id.iv_item_avatar)
        val tvName = helper?.getView<TextView>(R.id.tv_item_name)
        val itlCoin = helper?.getView<IconTextLayout>(R.id.itl_item_coin)
        val pos = helper?.adapterPosition

        // Position 0 shows "1". A null holder position gives "null", because plus is skipped
        // before toString.
        tvTop?.text = (pos?.plus(1)).toString()
        ImageLoader.loadWithPlaceholder(mContext, ivAvatar, item?.headPortrait,
            R.drawable.ic_mine_avatar)
        tvName?.text = item?.nickname
        // Unlike CarRankAdapter, the amount is shown unformatted, and a null amount shows "null".
        itlCoin?.setText(item?.amount.toString())
    }
}
