package com.melnotia.maimai.components

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.O00000o0

class QuranComponentUtils{
    companion object {

        /**
         * singView goes under the key "QuranInit", the same string as the action name.
         */
        fun initQuran(activity: FragmentActivity?, singView: FrameLayout) {
            O00000o0.O000000o("QuranComponent").O000000o(activity)
                    .O000000o("QuranInit").O000000o("QuranInit", singView).O00000o().O0000oOo()
        }

        fun clearQuran() {
            O00000o0.O000000o("QuranComponent").O000000o("QuranClear").O00000o().O0000oOo()
        }

        fun destroyQuran() {
            O00000o0.O000000o("QuranComponent").O000000o("QuranDestroy").O00000o().O0000oOo()
        }


        fun quranRoomIsPlaying(): Boolean{
            // Reads the "QuranIsPlaying" key from the call's result and falls back to false. The
            // cast throws if that key holds a non-Boolean value.
            val isPlayerPlaying = O00000o0.O000000o("QuranComponent").O000000o("QuranIsPlaying").O00000o().O0000oOo()
                .O00000o0("QuranIsPlaying", false)
                    as Boolean

            return isPlayerPlaying
        }
    }
}
