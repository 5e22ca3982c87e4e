package com.melnotia.maimai.module.tablive

import androidx.fragment.app.Fragment
import com.dallevex.keke.R
import com.melnotia.maimai.AppState

/**
 * The Party tab's 1v1 page: the hosts to call; an official host also gets the own service (price
 * and order switch) and the orders taken.
 */
class Chat1v1Fragment : LivePagesFragment() {

    override fun pages(): List<Pair<Int, Fragment>> {
        val pages = mutableListOf<Pair<Int, Fragment>>(R.string.host_list to HostListFragment.create())
        if (AppState.currentUser.get()?.officialHost == true) {
            pages.add(R.string.host_service to HostServiceFragment.createFragment())
            pages.add(R.string.host_history to HostServiceHistoryFragment.create())
        }
        return pages
    }

    companion object {
        fun getAdapter(): Fragment = Chat1v1Fragment()
    }
}
