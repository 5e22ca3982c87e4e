/*
 * Wraps CC calls to the component named "QuranComponent": init with a view, clear, destroy, and a
 * query that reads a playing flag from the call result.
 */
package com.melnotia.maimai.components

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class QuranComponentUtils{
    companion object {

        fun initQuran(activity: FragmentActivity?, singView: FrameLayout) {
            CC.obtainBuilder("QuranComponent").setContext(activity)
                    .setActionName("QuranInit").addParam("QuranInit", singView).build().call()
        }

        fun clearQuran() {
            CC.obtainBuilder("QuranComponent").setActionName("QuranClear").build().call()
        }

        fun destroyQuran() {
            CC.obtainBuilder("QuranComponent").setActionName("QuranDestroy").build().call()
        }


        fun quranRoomIsPlaying(): Boolean{
            // If the result has no "QuranIsPlaying" item, this yields the default false; the cast
            // expects any stored value to be a Boolean.
            val isPlayerPlaying = CC.obtainBuilder("QuranComponent").setActionName("QuranIsPlaying").build().call()
                .getDataItem("QuranIsPlaying", false)
                    as Boolean

            return isPlayerPlaying
        }
    }
}
