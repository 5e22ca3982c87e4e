/*
 * Shows one reward's image, name, amount, description and an optional quantity line in a dialog
 * that closes on an outside touch. The Reward is passed in by create through the fragment
 * arguments, read back in onCreate and written into the views in onViewCreated. Views are found
 * through a per-instance cache, which onDestroyView empties so that views from a destroyed layout
 * are not returned later.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

class TotalRechargeDetailDialog : BaseDialog() {

    companion object {
        /**
         * The reward may be null. It is stored under the "reward" key, which onCreate must read
         * with the same string.
         */
        fun create(reward: Reward?): TotalRechargeDetailDialog {
            val dialog = TotalRechargeDetailDialog()
            dialog.arguments = Bundle().apply {
                putSerializable("reward", reward)
            }
            return dialog
        }
    }

    /**
     * The cache is keyed by view id and holds views from the current layout until clearViews runs.
     */
    val views = mutableMapOf<Int, View>()

    // Looks a view up in the dialog's layout once and keeps it for later lookups
    fun findCachedView(viewId:Int): View? {
        var found = views[viewId]
        if (found == null) {
            found = view?.findViewById(viewId)
            if (found != null){
                views[viewId] = found
            }
        }
        return found
    }

    fun clearViews(){
        views.clear()
    }


    var reward: Reward? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_total_item_show
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the reward comes from the arguments rather than a constructor, the fragment can
        // be rebuilt with the same reward.
        reward = arguments?.getSerializable("reward") as Reward?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When no reward was passed, every view keeps its layout defaults.
        if (reward != null) {
            ImageLoader2.load(activity, findCachedView(R.id.gift_img) as ImageView?, reward?.img)
            (findCachedView(R.id.name) as TextView851).text = reward?.rewardName
            (findCachedView(R.id.recharge_gold) as TextView).text = reward?.amount.toString()
            (findCachedView(R.id.desc) as TextView).text = reward?.desc

            // This reads as (num ?: 0) > 0, so a null num hides the line. For num 3 with unit
            // "days" the text is "3 days", and with an empty unit it is "x 3".
            if (reward?.num ?: 0 >0){
                (findCachedView(R.id.day) as PowerTextView?)?.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(reward?.unit)) {
                    (findCachedView(R.id.day) as PowerTextView?)?.text = "${reward?.num} ${reward?.unit}"
                } else {
                    (findCachedView(R.id.day) as PowerTextView?)?.text = "x ${reward?.num}"
                }
            } else {
                (findCachedView(R.id.day) as PowerTextView?)?.visibility = View.GONE
            }
        }
    }

    /**
     * The cache is emptied once the view is gone, so the next view built for this dialog looks its
     * views up afresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
