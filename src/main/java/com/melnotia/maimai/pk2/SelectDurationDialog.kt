/*
 * A centered, wrap-content dialog lets the user pick a duration and reports the choice through the
 * callback. Tapping select opens a DurationPicker, which writes the picked value into the duration
 * TextView. Tapping OK later reads that text back. Close sends (-1, "-1") and OK sends (1, current
 * text). Both then dismiss, and with no callback set they only dismiss.
 */
package com.melnotia.maimai.pk2

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.pk.R
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.Callback

class SelectDurationDialog : BaseDialog() {
    var callback: Callback<Int, String>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setOnCallback(callback: Callback<Int, String>) {
        this.callback = callback
    }

    /**
     * Must run after the view exists, because every lookup goes through requireView();
     * onViewCreated calls it once the layout is inflated.
     */
    fun setupView() {
        val close = requireView().findViewById<ImageView>(R.id.close)
        close?.setOnClickListener { v: View? ->
            if (callback != null) {
                // The code -1 with "-1" marks a dismissal without a choice, as distinct from the
                // code 1 that OK sends.
                callback!!.onCallback(-1, "-1")
            }
            dismissAllowingStateLoss()
        }
        val ok = requireView().findViewById<PowerTextView>(R.id.ok)
        ok?.setOnClickListener { v: View? ->
            if (callback != null) {
                // Sends whatever the duration view holds at tap time, so without a pick this is
                // the layout's initial text.
                callback!!.onCallback(
                    1,
                    (requireView().findViewById<View>(R.id.duration) as TextView).getText().toString()
                )
            }
            dismissAllowingStateLoss()
        }
        val select = requireView().findViewById<PowerFrameLayout>(R.id.select)
        // Each tap builds a fresh picker whose listener overwrites the same duration view that OK
        // reads, e.g. picking 30 makes OK send (1, "30").
        select.setOnClickListener { v: View? ->
            val picker =
                DurationPicker(activity, 5) { _: Int?, value: Int? ->
                    (requireView().findViewById<View>(R.id.duration) as TextView).setText(
                        value.toString()
                    )
                }
            picker.show(v)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_pk2_duration
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun bindMessages(): Boolean {
        return false
    }

    companion object {
        /**
         * Only an empty arguments bundle is attached; callers assign the callback afterwards.
         */
        fun create(): SelectDurationDialog {
            val dialog = SelectDurationDialog()
            dialog.arguments = Bundle()
            return dialog
        }
    }
}
