/*
 * Shows a bottom dialog with the user's fire score and a table of score ranges and the gold each
 * range exchanges for. Once the view exists it requests the fire value. A successful response
 * fills the score and tip texts, then binds the rule list to a RecyclerView through the inner
 * adapter, but only while the view still exists. The back button closes the dialog.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.FireScoreIntro
import com.melnotia.maimai.net.model.gd.FireScoreRule

class FireValueFragment: BottomDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fire_value
    }

    companion object{
        @JvmStatic
        fun newInstance() = FireValueFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadFireValue()
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener{
            // dismissAllowingStateLoss does not throw if the host has already saved its state, so
            // a late tap still closes the dialog.
            dismissAllowingStateLoss()
        }
    }

    private fun loadFireValue() {
        // Only onSuccess is overridden, so a null response or null data leaves the score, tips and
        // rule list unset.
        MaiMaiAgent.fetchFireValue().subscribeWith(object : ResponseCallback<HttpResponse<FireScoreIntro>?>() {
            override fun onSuccess(response: HttpResponse<FireScoreIntro>?) {
                response?.data?.let {
                    showFireScore(it)
                }
            }
        })
    }

    private fun showFireScore(data: FireScoreIntro?) {
        // The response may arrive after the view is gone, so the lookups stay null-safe
        val fireValueV = view?.findViewById<TextView>(R.id.firevalue)
        // If data or fireScore is null, Kotlin's toString on null puts the text "null" in the
        // view.
        fireValueV?.text = data?.fireScore.toString()
        val fireTips = view?.findViewById<TextView>(R.id.fire_value_tips)
        fireTips?.text = AppGlobals.ResourceUtils.getString(R.string.firepower_value_tips)
        data?.rule?.apply {
            // showRules calls requireView, which throws once the view is gone, so this check must
            // come first.
            if (view != null) showRules(this)
        }
    }

    fun showRules(data: List<FireScoreRule>) {
        val adapter = MyAdapter()
        // Each call creates and binds a new adapter, replacing any earlier one on the
        // RecyclerView.
        adapter.bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.recycler_view))
        adapter.setNewInstance(data.toMutableList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class MyAdapter: PTBaseAdapter<FireScoreRule, BaseViewHolder>(R.layout.fragment_fire_value_item) {
        override fun convert(holder: BaseViewHolder?, item: FireScoreRule?) {
            // For a rule with minFire 0 and maxFire 99 the range reads "0~99". For minFire 100 and
            // maxFire -1 it reads "100~∞".
            var max = item?.maxFire.toString()
            // -1 marks a range without upper bound
            if(item != null && item.maxFire == -1){
                max = "∞"
            }
            holder?.setText(R.id.range, "${item?.minFire}~${max}")
            holder?.setText(R.id.amout, item?.exchangeGold.toString())
        }
    }
}
