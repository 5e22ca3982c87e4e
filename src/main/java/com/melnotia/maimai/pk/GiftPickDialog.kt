/*
 * Loads the PK gift list and, on a tap, asks the server to launch a PK with that gift and with the
 * type and time set by create. Both requests are passed to addObserver. A launched game is handed
 * to PKManager to show its box, and then the dialog closes.
 */
package com.melnotia.maimai.pk

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.module.gift.GiftCache
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.pk.net.PKRequests

/** Picks the gift that a new PK of the chosen kind (and duration) is fought with, and starts it. */
class GiftPickDialog : BaseDialog() {

    private val adapter = object : PTBaseAdapter<Gift, BaseViewHolder>(R.layout.item_pk_gift) {
        override fun convert(holder: BaseViewHolder, item: Gift) {
            holder.setText(R.id.tv_gift_name, item.giftName)
            holder.setText(R.id.tv_gift_price, item.money.toString())
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_pk_gift_pick

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.pk_gift_list))
        // Reads the gift at the tapped adapter position, so the list must already hold the loaded
        // gifts.
        adapter.setOnItemClickListener { _, _, position -> launch(adapter.getItem(position)) }
        addObserver(PKRequests.gifts().subscribeWith(object : ResponseCallback<HttpResponse<List<Gift>>>() {
            override fun onSuccess(data: HttpResponse<List<Gift>>?) {
                super.onSuccess(data)
                GiftCache.load()
                // The list is copied into a mutable list for the adapter. A missing response
                // passes null.
                adapter.setNewInstance(data?.data?.toMutableList())
            }
        }))
    }

    private fun launch(gift: Gift) {
        // requireArguments throws if the dialog has no arguments, as when it was not built through
        // create. A missing key reads as 0.
        val args = requireArguments()
        addObserver(PKRequests.launch(args.getInt("type"), gift.gid, args.getInt("time"))
                .subscribeWith(object : ResponseCallback<HttpResponse<GameInfo>>() {
                    override fun onSuccess(data: HttpResponse<GameInfo>?) {
                        super.onSuccess(data)
                        // When the response holds no game, the dialog stays open for another pick.
                        val game = data?.data ?: return
                        PKManager.getInstance().showPkingBox(activity, game)
                        dismissAllowingStateLoss()
                    }

                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        // On failure the server's message is shown and the dialog stays open.
                        e?.showServerMsg()
                    }
                }))
    }

    companion object {
        /**
         * type and time go into the arguments bundle, so they survive the dialog being recreated.
         */
        fun create(type: Int, time: Int): GiftPickDialog {
            val dialog = GiftPickDialog()
            dialog.arguments = Bundle().apply {
                putInt("type", type)
                putInt("time", time)
            }
            return dialog
        }
    }
}
