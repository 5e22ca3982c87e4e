package com.melnotia.maimai.luckynumber

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.storage.PreferenceStore
import com.melnotia.maimai.luckynumber.bean.LuckyNumberInfo
import com.melnotia.maimai.luckynumber.notify.WinNotify
import com.melnotia.maimai.notify.NotifyIds
import com.melnotia.maimai.notify.NotifyRegistry

/**
 * The lucky-number game in the room: its page on the room's top layer, the info the page shows and
 * the reminders the player switched off. The room reaches it through LuckyNumberComponent.
 */
class LuckyNumberRepository private constructor() {
    companion object {
        val instance: LuckyNumberRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LuckyNumberRepository() }

        private const val KEY_WITHDRAW_REMINDER = "Key_LuckyNumber_Withdraw_Remind"
        private const val KEY_BET_REMINDER = "Key_LuckyNumber_Bet_Remind"
    }

    private var activity: FragmentActivity? = null
    private var fragment: LuckyNumberFragment? = null

    var info: LuckyNumberInfo? = null

    fun init(activity: FragmentActivity?) {
        this.activity = activity
        NotifyRegistry.register(NotifyIds.LUCKY_NUMBER_WIN, WinNotify::class.java)
    }

    /** Shows the page on the room's top layer (after init). */
    fun open() {
        val activity = activity ?: return
        if (fragment != null) return
        val page = LuckyNumberFragment()
        page.setOnBackPressedListener(object : BaseFragment.OnBackPressedListener {
            override fun onBackPressed(): Boolean {
                close()
                return true
            }
        })
        fragment = page
        activity.supportFragmentManager.beginTransaction().add(R.id.fl_room_toplayout, page).commitAllowingStateLoss()
    }

    /** Removes the page. */
    fun close() {
        val page = fragment ?: return
        fragment = null
        page.setOnBackPressedListener(null)
        activity?.supportFragmentManager?.beginTransaction()?.remove(page)?.commitAllowingStateLoss()
    }

    /** The room is gone: the page with it. */
    fun clear() {
        close()
        info = null
        activity = null
    }

    /** The page is closed and its state dropped. */
    fun reset() {
        close()
        info = null
    }

    fun isWithdrawReminderSkipped(): Boolean = PreferenceStore.get("AppConfig", KEY_WITHDRAW_REMINDER, false) as Boolean

    fun skipWithdrawReminder() {
        PreferenceStore.put("AppConfig", KEY_WITHDRAW_REMINDER, true)
    }

    fun isBetReminderSkipped(): Boolean = PreferenceStore.get("AppConfig", KEY_BET_REMINDER, false) as Boolean

    fun skipBetReminder() {
        PreferenceStore.put("AppConfig", KEY_BET_REMINDER, true)
    }
}
