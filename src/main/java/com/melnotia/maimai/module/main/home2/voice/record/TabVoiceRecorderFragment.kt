package com.melnotia.maimai.module.main.home2.voice.record

import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseFragment

/**
 * Recording the user's voice card. The app's server API (MaiMaiAgent) has no call to keep a voice
 * card, so the page shows its empty state.
 */
class TabVoiceRecorderFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_tab_voice

    override fun useImmersionMode(): Boolean = false
}
