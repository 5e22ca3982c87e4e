/*
 * Shows a grid of selectable RoundCar items. Each row shows the car's capture image, the odds text
 * and the car number. addCar records a car in selectedCars and redraws the whole list. A row looks
 * selected only when its car is in selectedCars and carries a positive selectCoin. In this class,
 * entries are only ever added to selectedCars.
 */
package com.melnotia.maimai.car.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.RoundCar
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.IconTextLayout

class CarSimpleAdapter : PTBaseAdapter<Any, BaseViewHolder>(R.layout.car_simple_item) {
    /**
     * Membership is tested with equals through indexOf and contains, so selection depends on
     * RoundCar equality.
     */
    private val selectedCars = ArrayList<RoundCar>()

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        bindCar(helper, item as RoundCar?)
    }

    fun addCar(car: RoundCar?) {
        if (car == null) {
            return
        }
        // Duplicates are skipped, so adding the same car twice keeps one entry.
        if (selectedCars.indexOf(car) < 0) {
            selectedCars.add(car)
        }
        // The list refreshes even when the car was already selected, so a changed selectCoin is
        // redrawn.
        notifyDataSetChanged()
    }

    protected fun bindCar(helper: BaseViewHolder?, item: RoundCar?) {
        super.convert(helper, item)
        val ivCar = helper?.getView<ImageView>(R.id.iv_car_item)
        val tvNum = helper?.getView<TextView>(R.id.tv_item_car_num)
        val tvTimes = helper?.getView<TextView>(R.id.tv_item_times)
        val itlCoin = helper?.getView<IconTextLayout>(R.id.itl_item_coin)
        ImageLoader.loadResource(mContext, ivCar,
            ImageLoader.resourceUrl(DisplayUtils.getDrawableResId("car_capture_" + item?.car)))
        tvTimes?.text = DisplayUtils.formatString(R.string.dice_1_wins_some, item?.odds.toString())
        tvNum?.text = item?.car.toString()
        // A null selectCoin counts as 0, so a selected car with no coins is drawn unselected.
        if (selectedCars.contains(item) && (item?.selectCoin ?: 0) > 0) {
            // The selection background is loaded onto the whole row view, not just one child view.
            ImageLoader.loadResource(mContext, helper?.itemView,
                ImageLoader.resourceUrl(R.mipmap.bg_car_simple_select))
            tvNum?.setBackgroundResource(R.mipmap.ic_car_simple_num_p)
            itlCoin?.visibility = View.VISIBLE
            itlCoin?.setText(item?.selectCoin.toString())
        } else {
            ImageLoader.loadResource(mContext, helper?.itemView,
                ImageLoader.resourceUrl(R.mipmap.bg_car_simple_normal))
            tvNum?.setBackgroundResource(R.mipmap.ic_car_simple_num_n)
            itlCoin?.visibility = View.GONE
        }
    }
}
