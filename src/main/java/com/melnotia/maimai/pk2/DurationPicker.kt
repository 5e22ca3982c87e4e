/*
 * Builds a fresh popup list in code on each show and reports a tap through onPick before
 * dismissing. For example, a step of 5 gives rows 5, 10, 15, 20, 25 and 30, and tapping 15 reports
 * (2, 15).
 */
package com.melnotia.maimai.pk2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/** A list of PK durations (minutes, in steps of [step], six of them) under the view tapped; a pick reports its index and minutes. */
class DurationPicker(private val activity: FragmentActivity?, private val step: Int, private val onPick: (Int?, Int?) -> Unit) {

    fun show(anchor: View?) {
        // Uses the activity for the context, else the anchor's; with neither, nothing is built.
        val context = activity ?: anchor?.context ?: return
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        // Focusable, so the popup takes touches and the back press.
        val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        for (i in 0 until 6) {
            val minutes = step * (i + 1)
            val item = TextView(context)
            item.text = minutes.toString()
            item.setTextColor(Color.BLACK)
            item.setPadding(40, 20, 40, 20)
            item.setOnClickListener {
                onPick(i, minutes)
                popup.dismiss()
            }
            list.addView(item)
        }
        // Without an anchor the popup is built but never shown.
        if (anchor != null) popup.showAsDropDown(anchor)
    }
}
