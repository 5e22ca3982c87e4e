/*
 * Shows a debug toggle on the login screen only when debug mode is available, and turns a tap into
 * a confirmed restart. A tap flips the switch at once and opens a dialog. Cancelling flips it
 * back, while confirming stores the switch state in AppState.debugEnabled and relaunches the app
 * shortly after.
 */
package com.melnotia.maimai.login.fragment

import android.os.Bundle
import android.view.View
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.AppGlobals.AppEnvironment
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.login.R
import com.melnotia.maimai.ui.widget.SwitchButton
import com.melnotia.maimai.utils.DelayedTasks

class DebugFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_debug

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When debug is unavailable, the view's visibility and click handling stay as the layout
        // defines them.
        if (!AppEnvironment.isDebugEnabled()) return

        view?.visibility = View.VISIBLE

        val debugSwitch = findViewById<SwitchButton>(R.id.sb_login_main_debug)
        debugSwitch.isChecked = AppEnvironment.isDebugSwitchOn()
        // The listener is on the fragment's whole root view, so a tap anywhere on it goes through
        // the restart dialog.
        view?.setOnClickListener {
            showRestartDialog(debugSwitch, this, it)
        }
    }

    private fun showRestartDialog(debugSwitch: SwitchButton, fragment: DebugFragment, it: View) {
        // The switch is flipped before the dialog appears so it previews the new state; Cancel
        // undoes this flip and Confirm keeps it.
        debugSwitch.isChecked = !debugSwitch.isChecked
        val dialog = PTPowerDialog.create(fragment.activity)
                .setContent("准备重启！")
                .setCancelTouchOutside(false)
                .setCancelButton("取消") {
                    revertSwitch(debugSwitch, it)
                }
                .setSureButton("确定") {
                    saveDebugSwitch(debugSwitch, it)
                }
        dialog.showDialog()
    }

    private fun revertSwitch(debugSwitch: SwitchButton, it: View) {
        debugSwitch.isChecked = !debugSwitch.isChecked
    }

    private fun saveDebugSwitch(debugSwitch: SwitchButton, it: View) {
        AppState.debugEnabled.set(debugSwitch.isChecked)

        // The switch state is stored before the relaunch is queued with a 500 delay.
        DelayedTasks.runDelayed({ restartApp() }, 500)
    }

    private fun restartApp() {
        // Passing true also ends the current process as part of the relaunch.
        com.blankj.utilcode.util.AppUtils.relaunchApp(true)
    }
}
