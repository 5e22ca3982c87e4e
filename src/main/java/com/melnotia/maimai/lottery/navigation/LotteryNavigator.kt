package com.melnotia.maimai.lottery.navigation

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

/** Pages the lottery leads to outside itself. */
object LotteryNavigator {
    /** The daily sign-in, on the user's task page. */
    @JvmStatic
    fun openDailySign(activity: FragmentActivity?) {
        activity ?: return
        CC.obtainBuilder("AppComponent").setContext(activity).setActionName("ANAME_App_GoTask").build().call()
    }
}
