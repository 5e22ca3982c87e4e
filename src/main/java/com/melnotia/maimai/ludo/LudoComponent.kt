/*
 * Dispatches cross-component calls by action name. The init and square actions only act when the
 * call's context is a FragmentActivity, while open, clear and close go straight to the LudoManager
 * singleton.
 */
package com.melnotia.maimai.ludo

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.ludo.square.LudoSquareActivity

/**
 * Every action reports a result through CC.sendCCResult and returns false; unknown action names do
 * nothing else.
 */
class LudoComponent : IComponent {

  /**
   * A null cc gives a null context and action, so no branch runs, but a success result is still
   * sent with a null call id.
   */
  override fun onCall(cc: CC?): Boolean {
    val context = cc?.getContext()
    val actionName = cc?.getActionName()
    when (actionName) {
      "LudoInit" -> {
        (context as? FragmentActivity)?.let { LudoManager.getInstance().initialize(it) }
      }
      "LudoOpen" -> {
        LudoManager.getInstance().open()
      }
      "LudoClear" -> {
        LudoManager.getInstance().clear()
      }
      "LudoClose" -> {
        LudoManager.getInstance().close()
      }
      "LudoSquare" -> {
        (context as? FragmentActivity)?.let { LudoSquareActivity.start(it, 0) }
      }
    }
    CC.sendCCResult(cc?.getCallId(), CCResult.success())
    return false
  }

  override fun getName(): String {
    return TAG
  }

  companion object{
    private const val TAG = "LudoComponent"
  }
}
