package com.melnotia.maimai.sing.widget

import android.content.Context
import android.util.AttributeSet
import com.melnotia.maimai.ui.widget.AudioRateView

/** The queue row's "now singing" bars: the room's AudioRateView under the name the song list uses. */
class SingAudioRateView(context: Context, attrs: AttributeSet?) : AudioRateView(context, attrs)
