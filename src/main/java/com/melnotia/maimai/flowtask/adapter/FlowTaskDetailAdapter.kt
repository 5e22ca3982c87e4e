/*
 * Binds each Reward in a list to one row of the item_flowtask_detail layout. convert hands the
 * holder and item to convertReward, which looks up the row's views once and then sets the picture,
 * name, amount, type badge, count and first-row marker. Every view comes from getViewOrNull and is
 * written through safe calls, so a layout lacking one of these ids skips that part. Visibility is
 * set in both branches of each check so that a reused row does not keep the state of the item it
 * showed before.
 */
package com.melnotia.maimai.flowtask.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.flowtask.R
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout

class FlowTaskDetailAdapter : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.item_flowtask_detail) {

    override fun convert(helper: BaseViewHolder?, item: Reward?) {
        convertReward(helper, item)
    }

    protected fun convertReward(helper: BaseViewHolder?, reward: Reward?) {
        // Runs the base adapter's convert before binding this row's own views.
        super.convert(helper, reward)
        val aPos=helper?.adapterPosition
        val giftIv = helper?.getViewOrNull(R.id.iv_flowtask_item_gift) as ImageView?
        val typeIv = helper?.getViewOrNull(R.id.iv_flowtask_item_type) as ImageView?
        val numTv = helper?.getViewOrNull(R.id.tv_flowtask_item_num) as TextView?
        val moneyItl = helper?.getViewOrNull(R.id.itl_flowtask_item_money) as IconTextLayout?
        val rare = helper?.getViewOrNull(R.id.tv_flowtask_item_rare) as View?
        if(aPos==0){
            rare?.visibility=View.VISIBLE
        }else{
            rare?.visibility=View.GONE
        }

        //不同类型的礼物加载                时                                                           加载失败显示默认图片
        ImageLoader2.load(mContext, giftIv,reward?.img, R.drawable.ic_gift_default)
        helper?.setText(R.id.tv_flowtask_item_name, reward?.rewardName.toString())
        moneyItl?.setText(reward?.amount.toString())
        if (reward != null) {
            // Reward type codes 1, 2, 4 and 10 each show their own badge image, and any other code
            // hides the badge.
            when (reward.rewardType) {
                1 -> {
                    typeIv?.visibility = View.VISIBLE
                    typeIv?.setImageResource(R.drawable.ic_item_type_gift)
                }
                4 -> {
                    typeIv?.visibility = View.VISIBLE
                    typeIv?.setImageResource(R.drawable.ic_item_type_horse)
                }
                10 -> {
                    typeIv?.visibility = View.VISIBLE
                    typeIv?.setImageResource(R.drawable.ic_item_type_bubble)
                }
                2 -> {
                    typeIv?.visibility = View.VISIBLE
                    typeIv?.setImageResource(R.drawable.ic_item_type_headware)
                }
                else -> typeIv?.visibility = View.GONE
            }
        }
        // A null or non-positive num hides the count. Otherwise it shows num and unit: 3 with unit
        // "pcs" gives "3 pcs", and 3 with a null or empty unit gives "x 3".
        if ((reward?.num ?: 0) > 0) {
            numTv?.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(reward?.unit)) {
                numTv?.setText("${reward?.num.toString()} ${reward?.unit}")
            } else {
                numTv?.setText("x ${reward?.num}")
            }
        } else {
            numTv?.visibility = View.GONE
        }
    }
}
