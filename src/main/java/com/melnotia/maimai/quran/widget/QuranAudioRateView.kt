package com.melnotia.maimai.quran.widget

import android.content.Context
import android.util.AttributeSet
import com.melnotia.maimai.ui.widget.AudioRateView

/** The playing article's wave in a list row: it runs while its row is in the window. */
class QuranAudioRateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AudioRateView(context, attrs) {

    fun onViewAttached() = startAnimation()

    fun onViewDetached() = stopAnimation()
}
