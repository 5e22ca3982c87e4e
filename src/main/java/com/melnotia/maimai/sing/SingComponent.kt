/*
 * Handles CC component calls by action name and forwards each one to the sing singletons. Init
 * runs only when the caller's context is a FragmentActivity, and it passes along the FrameLayout
 * parameter named "SingInit". Search opens the country dialog on the activity the manager holds.
 * SingIsPlaying reports SingPlayer's flag.
 */
package com.melnotia.maimai.sing

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.sing.dialog.SongCountryDialog

class SingComponent : IComponent {
    companion object {
        private const val TAG = "SingComponent"
    }
    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        val action = cc?.actionName
        if (action != null){
            when(action){
                "SingInit"->{
                    // Any other context type skips init without notice, but the call still gets
                    // the plain success result at the end.
                    if (context is FragmentActivity){
                        SingManager.instance.init(context, cc!!.getParamItem<FrameLayout>("SingInit"))
                    }
                }

                "SingClear"->{
                    SingManager.instance.clearView()
                }

                "SingOpenSearch"->{
                    SongCountryDialog.show((SingManager.instance.fragmentActivity)?.supportFragmentManager)
                }

                "SingIsPlaying"->{
                    // This is the only action that sends its own result carrying data and returns
                    // true. Every other path, including a null cc or an unknown action, reaches
                    // the bare success result below and returns false.
                    val result = CCResult.success()
                    result.addData("SingIsPlaying", SingPlayer.instance.isPlaying)
                    CC.sendCCResult(cc!!.callId, result)
                    return true
                }

                "SingDestroy"->{
                    SingManager.instance.destroy()
                }

            }
        }
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    override fun getName(): String {
        return TAG
    }

}
