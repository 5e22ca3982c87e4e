/*
 * Shows a list of PKs, each with its starter's name and a state line, and hands a tapped PK to
 * PKManager, which opens its box. The rows come only from updateData, which replaces them whole.
 */
package com.melnotia.maimai.pk

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.model.pk.GameInfo

/** The square's list of PKs: those waiting for players first, then those being fought; a tap opens the PK's box. */
class PKSquareFragment : BaseFragment() {

    private val adapter = object : PTBaseAdapter<GameInfo, BaseViewHolder>(R.layout.item_pk_square) {
        override fun convert(holder: BaseViewHolder, item: GameInfo) {
            holder.setText(R.id.tv_pk_starter, item.starter?.nickname ?: "")
            // isLaunchPk picks the waiting text over the fighting one; both strings get the two
            // camps' total prices, with 0 for a missing camp.
            holder.setText(R.id.tv_pk_state, ResourceUtils.getString(if (item.isLaunchPk) R.string.pk_state_waiting else R.string.pk_state_fighting,
                    item.alphaCamp?.totalPrice ?: 0, item.bravoCamp?.totalPrice ?: 0))
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_pk_square_list

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.pk_square_list))
        // The fragment's activity can be null here, and showPkingBox then does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            PKManager.getInstance().showPkingBox(activity, adapter.getItem(position))
        }
    }

    fun updateData(list: MutableList<GameInfo>?) {
        // Replaces every row with the given list rather than appending to it.
        adapter.setNewInstance(list)
    }

    companion object {
        fun create() = PKSquareFragment()
    }
}
