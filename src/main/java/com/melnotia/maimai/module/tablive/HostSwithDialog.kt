/*
 * Centered, wrap-content dialog that can appear before the order switch is turned on, with a
 * toggle image and cancel and ok buttons that both close it. The toggle state lives in the
 * companion's selected flag, which is reset each time the view is created. Pressing ok while it is
 * set clears AppState.showHostSwitchTip, so the dialog is skipped on later toggles.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog

class HostSwithDialog : BaseDialog() {
    override fun bindMessages(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_host_switch
    }

    override fun setupLayoutParams(layoutParams: WindowManager.LayoutParams) {

        layoutParams.gravity = Gravity.CENTER
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    companion object HostSwitchDialogCompanion {
        // Shared across dialog instances
        var selected = false

        fun createDialog(): HostSwithDialog {
            return HostSwithDialog().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selected = false
        requireView().findViewById<ImageView>(R.id.select_pk_only_room).setOnClickListener {
            // Each tap flips selected and swaps the image to match it.
            if(!selected){
                selected = true
                requireView().findViewById<ImageView>(R.id.select_pk_only_room).setImageResource(R.drawable.select_arrow)
            }else{
                selected = false
                requireView().findViewById<ImageView>(R.id.select_pk_only_room).setImageResource(R.drawable.unselect_arrow)
            }
        }
        requireView().findViewById<TextView>(R.id.host_switch_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.host_switch_ok).setOnClickListener {
            // Only ok saves the choice, and cancel leaves the tip enabled.
            dismissAllowingStateLoss()
            if(selected){
                AppState.showHostSwitchTip.set(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
