/*
 * Routes CC component calls by action name to the Quran manager, the player and the search dialog.
 * Every call is answered with a success result, which carries the playing flag for the
 * QuranIsPlaying action only, and onCall then returns false.
 */
package com.melnotia.maimai.quran

import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.quran.dialog.QuranArticleDialog

class QuranComponent : IComponent {

    companion object {
        private const val TAG = "QuranComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when (cc?.actionName) {
            "QuranInit" -> {
                // Init runs only when the caller's context is a FragmentActivity; otherwise
                // nothing happens, but success is still reported below.
                if (context is FragmentActivity && cc != null)
                    QuranManager.instance.init(
                        context,
                        cc.getParamItem<FrameLayout>("QuranInit")
                    )
            }
            "QuranDestroy" -> {
                QuranManager.instance.destroy()
            }
            "QuranClear" -> {
                QuranManager.instance.clearView()
            }
            "QuranIsPlaying" -> {
                CC.sendCCResult(cc.callId, CCResult.success().addData("QuranIsPlaying", QuranPlayer.instance.isPlaying))
                // Returning here keeps the plain success result at the end from being sent a
                // second time for this call.
                return false
            }
            "QuranOpenSearch" -> {
                // The dialog relies on the activity stored by an earlier QuranInit call.
                QuranArticleDialog.show(QuranManager.instance.fragmentActivity?.supportFragmentManager)
            }
        }
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    override fun getName(): String {
        return "QuranComponent"
    }


}
