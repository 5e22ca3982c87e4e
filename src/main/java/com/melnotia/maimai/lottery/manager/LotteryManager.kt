package com.melnotia.maimai.lottery.manager

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.lottery.fragment.LotteryDialogFragment
import java.lang.ref.WeakReference

/** Keeps the room's lottery sheet: opened on a tab (0 gold, 1 kito), toggled, closed, refreshed. */
class LotteryManager private constructor() {
    private var activity: WeakReference<FragmentActivity>? = null
    private var tab = 0
    private var dialog: LotteryDialogFragment? = null

    fun init(activity: FragmentActivity, tab: Int) {
        this.activity = WeakReference(activity)
        this.tab = tab
    }

    /** Shows the sheet on the tab, or closes it when it is up. */
    fun toggle(activity: FragmentActivity, tab: Int) {
        if (dialog?.isAdded == true) {
            close()
            return
        }
        init(activity, tab)
        dialog = LotteryDialogFragment.create(tab).also {
            it.showAllowingStateLoss(activity.supportFragmentManager, "LotteryDialogFragment")
        }
    }

    fun close() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    fun clear() {
        close()
        activity = null
    }

    /** Loads the balances and the lists of the open sheet again. */
    fun refresh() {
        dialog?.takeIf { it.isAdded }?.loadData()
    }

    companion object {
        private val instance = LotteryManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
