package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dallevex.keke.R

/** The Party tab's Live page: the events users published, those the user enrolled in, and publishing one. */
class PartyFragment : LivePagesFragment() {

    override fun pages(): List<Pair<Int, Fragment>> = listOf(
        R.string.live_recommend to LiveRecommendFragment(),
        R.string.live_my_join to LiveMyJoinFragment.create())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.live_pages_publish).apply {
            visibility = View.VISIBLE
            setOnClickListener { LivePublishActivity.navPublish(context) }
        }
    }

    companion object {
        fun getAdapter(): Fragment = PartyFragment()
    }
}
