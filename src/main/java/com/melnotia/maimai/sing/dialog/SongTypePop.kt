/*
 * Shows a dropdown list of CountryData rows below an anchor view and reports the tapped row to the
 * caller's listener. The constructor inflates the layout, binds a CountryAdapter to its
 * RecyclerView and sizes the window from the item count. showDropDown then matches the anchor's
 * width and opens it. A click is forwarded, the rows are redrawn and the window closes.
 */
package com.melnotia.maimai.sing.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppCommon.DensityUtil
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.bean.CountryData

class SongTypePop(ctx: Context, selectCountry: CountryData?, list: List<CountryData>?, onItemClickListener: OnItemClickListener) : PopupWindow(ctx) {
    init {
        val mContentView = LayoutInflater.from(ctx).inflate(R.layout.sing_pop_select_song_type, null)
        val rcv_select_country = mContentView.findViewById<RecyclerView>(R.id.rcv_select_country)
        val listAdapter = CountryAdapter(selectCountry, R.layout.sing_item_song_type)
        listAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                onItemClickListener.onItemClick(adapter, view, position)
                listAdapter.notifyDataSetChanged()
                // Posting the dismiss lets the current click handling finish before the window is
                // removed.
                mContentView.post { dismiss() }
            }
        })
        listAdapter.bindToRecyclerView(rcv_select_country)
        listAdapter.setNewInstance(list?.toMutableList())
        contentView = mContentView
        // Each row is 35dp, so four items give a 140dp height in pixels, while a null or empty
        // list gives zero.
        height = DensityUtil.dp2px(ctx, 35f) * (list?.size ?: 0)
        isFocusable = true
        isOutsideTouchable = true
        // Setting a transparent background lets outside touches dismiss the window.
        setBackgroundDrawable(ColorDrawable(0x00000000))
    }

    fun showDropDown(anchor: View?) {
        if (null != anchor && !isShowing) {
            // Uses the measured width, so the anchor must already be laid out or the width is
            // zero.
            width = anchor.measuredWidth
            // Opens 5dp below the anchor, aligned to its start edge.
            PopupWindowCompat.showAsDropDown(this, anchor, 0, DensityUtil.dp2px(5f), Gravity.START or Gravity.BOTTOM)
        }
    }

    class CountryAdapter(val selected: CountryData?, layoutId: Int) : PTBaseAdapter<CountryData, BaseViewHolder>(layoutId) {
        override fun convert(holder: BaseViewHolder?, item: CountryData?) {
            bindCountry(holder, item)
        }

        protected fun bindCountry(holder: BaseViewHolder?, countryData: CountryData?) {
            super.convert(holder, countryData)
            val tv_song_type = holder?.getViewOrNull<TextView>(R.id.tv_song_type)
            tv_song_type?.text = countryData?.name
            // Compares by equals, so a null item matches a null selection and gets the highlight
            // too.
            if (countryData == selected) {
                tv_song_type?.setTextColor(Color.parseColor("#FF5775"))
                holder?.itemView?.setBackgroundColor(Color.parseColor("#FFEEEE"))
            } else {
                tv_song_type?.setTextColor(Color.parseColor("#7B7880"))
                holder?.itemView?.setBackgroundColor(-0x1)
            }
        }
    }
}
