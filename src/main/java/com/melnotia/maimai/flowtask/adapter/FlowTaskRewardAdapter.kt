/*
 * Binds each FlowTaskReward to a row of the same item_flowtask_detail layout used for plain
 * rewards. It takes the picture, name, amount, type badge and count from the nested reward and
 * adds a task-position badge from the item itself. convert passes straight to
 * convertFlowTaskReward, which runs the base convert, looks up the views once and then sets each
 * one. All reads go through safe calls, so a null item or null reward hides the task badge and the
 * count instead of throwing.
 */
package com.melnotia.maimai.flowtask.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.flowtask.R
import com.melnotia.maimai.flowtask.bean.FlowTaskReward
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout

class FlowTaskRewardAdapter : PTBaseAdapter<FlowTaskReward, BaseViewHolder>(R.layout.item_flowtask_detail) {
    override fun convert(helper: BaseViewHolder?, item: FlowTaskReward?) {
        convertFlowTaskReward(helper, item)
    }

    protected fun convertFlowTaskReward(helper: BaseViewHolder?, item: FlowTaskReward?) {
        // The base adapter's convert runs first, and this row's own views are bound after it.
        super.convert(helper, item)
        val giftIv = helper?.getViewOrNull(R.id.iv_flowtask_item_gift) as ImageView?
        val typeIv = helper?.getViewOrNull(R.id.iv_flowtask_item_type) as ImageView?
        val numTv = helper?.getViewOrNull(R.id.tv_flowtask_item_num) as TextView?
        val moneyItl = helper?.getViewOrNull(R.id.itl_flowtask_item_money) as IconTextLayout?
        val flowTaskType=helper?.getViewOrNull(R.id.tv_flowtask_item_type) as ImageView? //任务类型
        when(item?.taskPos){
            // taskPos values 1, 2 and 3 each pick their own mipmap badge. A null item, a null
            // taskPos or any other value hides the badge, which also resets a reused row.
            1->{flowTaskType?.visibility=View.VISIBLE
                flowTaskType?.setImageResource(R.mipmap.ic_flowtask_task1)}
            2->{flowTaskType?.visibility=View.VISIBLE
                flowTaskType?.setImageResource(R.mipmap.ic_flowtask_task2)}
            3->{flowTaskType?.visibility=View.VISIBLE
                flowTaskType?.setImageResource(R.mipmap.ic_flowtask_task3)}
            else ->flowTaskType?.visibility=View.GONE
        }
        //不同类型的礼物加载                时                                                           加载失败显示默认图片
        ImageLoader2.load(mContext, giftIv,item?.reward?.img, R.drawable.ic_gift_default)
        helper?.setText(R.id.tv_flowtask_item_name, item?.reward?.rewardName.toString())
        moneyItl?.setText(item?.reward?.amount.toString())
        if (item != null) {
            // This uses the same code mapping as the plain reward rows: 1, 2, 4 and 10 each show a
            // badge. Any other code hides it, and so does a null nested reward, because its null
            // type falls to the else branch.
            when (item.reward?.rewardType) {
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
        // The count comes from the nested reward. A missing num (null item or null reward) or a
        // num of 0 hides it. A num of 2 with unit "days" shows "2 days", and a num of 2 with no
        // unit shows "x 2".
        if ((item?.reward?.num ?: 0) > 0) {
            numTv?.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(item?.reward?.unit)) {
                numTv?.setText("${item?.reward?.num} ${item?.reward?.unit}")
            } else {
                numTv?.setText("x ${item?.reward?.num}")
            }
        } else {
            numTv?.visibility = View.GONE
        }
    }
}
