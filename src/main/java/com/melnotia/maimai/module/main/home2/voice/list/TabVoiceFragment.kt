package com.melnotia.maimai.module.main.home2.voice.list

import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseFragment

/**
 * The voice cards of Explore. The app's server API (MaiMaiAgent) has no call for voice cards, so
 * the page shows its empty state.
 */
class TabVoiceFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_tab_voice

    override fun useImmersionMode(): Boolean = false
}
