/*
 * Presents a transparent dialog with four buttons, and every button dismisses it first. The close
 * icon and the room button only dismiss. The sign button then opens the daily sign screen through
 * LotteryNavigator. The task button then refreshes LotteryManager and posts a RefreshKitoEvent on
 * the event bus. Click listeners are bound in onViewCreated, because the lookups need the inflated
 * view.
 */
package com.melnotia.maimai.lottery.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.events.AppEvents
import com.melnotia.maimai.lottery.manager.LotteryManager
import com.melnotia.maimai.lottery.navigation.LotteryNavigator
import com.melnotia.maimai.lottery.R
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

class NoEnoughKitoFragment : BaseDialog() {


    companion object {
        fun create() : NoEnoughKitoFragment{
            return NoEnoughKitoFragment().apply {
                // An empty Bundle is attached, so arguments is non-null even though no values are
                // passed.
                arguments = Bundle()
            }
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.dialog_no_enought_kito
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }


    /**
     * Uses requireView(), which throws if there is no view, so this must only run once the view
     * exists, as it does from onViewCreated.
     */
    private fun bindClickListeners(){
        requireView().findViewById<PowerTextView>(R.id.go_room).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<PowerTextView>(R.id.go_daily_sign).setOnClickListener {
            // The dialog is dismissed before navigating, so it is not left on top of the daily
            // sign screen.
            dismissAllowingStateLoss()
            LotteryNavigator.openDailySign(activity)
        }
        requireView().findViewById<PowerTextView>(R.id.go_daily_task).setOnClickListener {
            dismissAllowingStateLoss()
            // The manager is refreshed before the event is posted, so listeners reacting to
            // RefreshKitoEvent run after the refresh call has been made.
            LotteryManager.getInstance().refresh()
            EventBus.post(AppEvents.RefreshKitoEvent())
        }
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * A tap outside the dialog cancels it, like the close button.
     */
    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun isTransparent(): Boolean {
        return true
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
