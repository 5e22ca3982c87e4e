package com.melnotia.maimai.module.friendship

import androidx.fragment.app.FragmentActivity
import com.dallevex.keke.R
import com.melnotia.maimai.dialog.PTPowerDialog

/** How to get the ring that makes a couple. */
object FindRingDialog {
    @JvmStatic
    fun show(activity: FragmentActivity?) {
        PTPowerDialog.create(activity).setContent(R.string.cp_find_ring_tips).setSureButton(R.string.ok, null).showDialog()
    }
}
