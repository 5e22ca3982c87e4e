package com.melnotia.maimai.module.main.home2

import androidx.fragment.app.Fragment
import com.melnotia.maimai.base.BaseFragment
import org.greenrobot.eventbus.Subscribe

/**
 * The home list's subscriber for the daily check while the list shows; the daily check's events
 * are not part of this build, so it holds only the subscriber every bus member has.
 */
class CheckDaily(val fragment: Fragment) {
    @Subscribe
    fun boringEvent(event: BaseFragment.BoringEvent) {
    }
}
