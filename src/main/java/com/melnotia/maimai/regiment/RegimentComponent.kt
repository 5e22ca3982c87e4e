/*
 * Handles the CC bus's calls for the fan-group screens by action name. It answers every call with
 * success right away, whether or not the action was known or anything was shown.
 */
package com.melnotia.maimai.regiment

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.regiment.activity.MyRegimentActivity
import com.melnotia.maimai.regiment.activity.RegimentInfoActivity
import com.melnotia.maimai.regiment.dialog.RegimentDialog

/** The fan groups' entry on the component bus; the host uid comes under the action's own name. */
class RegimentComponent : IComponent {

    /**
     * The name callers use to reach this component on the CC bus.
     */
    override fun getName(): String = "RegimentComponent"

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.getContext()
        // Each action reads its uid under its own name as the key, with 0 when absent; unknown
        // actions, and the dialog action without a FragmentActivity, do nothing.
        when (val action = cc?.getActionName()) {
            "RegimentOpenDialog" -> if (context is FragmentActivity) {
                RegimentDialog.show(context.supportFragmentManager, cc.getParamItem(action, 0L))
            }
            "RegimentOpenActivity" -> RegimentInfoActivity.startActivity(context, cc.getParamItem(action, 0L))
            "RegimentOpenMyRegiment" -> MyRegimentActivity.startActivity(context)
        }
        CC.sendCCResult(cc?.getCallId(), CCResult.success())
        // Returning false tells CC the result has already been sent, so it waits for no later one.
        return false
    }
}
