/*
 * Fills ranking rows from CarUserRank items. The untyped item from convert is cast and passed to
 * bindRank, which sets the rank number, avatar, nickname, formatted amount and gender badge. Taps
 * on the avatar are sent to the adapter's child-click listener.
 */
package com.melnotia.maimai.car.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.CarUserRank
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.AmountFormatter as CoinFormatter

class CarRankAdapter : PTBaseAdapter<Any, BaseViewHolder>(R.layout.car_item_rank) {
    init {
        // Registered once at construction, so every bound row forwards avatar taps to the
        // child-click listener instead of handling them in the row.
        addChildClickViewIds(R.id.iv_item_avatar)
    }

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        // A null item passes the cast, but a non-null item of another type throws
        // ClassCastException.
        bindRank(helper, item as CarUserRank?)
    }

    protected fun bindRank(helper: BaseViewHolder?, item: CarUserRank?) {
        super.convert(helper, item)
        val tvRank = helper?.getView<TextView>(R.id.tv_item_rank)
        val ivAvatar = helper?.getView<ImageView>(R.id.iv_item_avatar)
        val tvName = helper?.getView<TextView>(R.id.tv_item_name)
        val itlCoin = helper?.getView<IconTextLayout>(R.id.itl_item_coin)
        val ivSex = helper?.getView<PowerImageView>(R.id.iv_item_sex)
        val pos = helper?.adapterPosition ?: 0
        // The shown rank is the adapter position plus 3, so the first row reads "3" and the second
        // "4". A detached holder reports -1, which gives "2".
        tvRank?.setText((pos + 3).toString())
        ImageLoader.load(mContext, ivAvatar, item?.headPortrait)
        tvName?.setText(item?.nickname)
        // A missing amount is formatted as 0 rather than left blank.
        itlCoin?.setText(CoinFormatter.format(item?.amount ?: 0L))
        // A null gender counts as 0, which hides the badge.
        val gender = item?.gender ?: 0
        if (gender > 0) {
            ivSex?.visibility = View.VISIBLE
            if (item?.gender == 1) { //女
                ivSex?.setImageResource(R.drawable.girl)
                ivSex?.setBgColor(Color.parseColor("#FF6FA8"))
            } else if (item?.gender == 2) { //男
                ivSex?.setImageResource(R.drawable.boy)
                ivSex?.setBgColor(Color.parseColor("#4A9BFF"))
            }
        } else {
            ivSex?.visibility = View.GONE
        }
    }
}
