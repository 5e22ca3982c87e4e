/*
 * Shows a drop-down popup under an anchor view; its single entry opens the report page, with the
 * event's id and its publisher's uid as extras. Each showAt builds a new popup and keeps it in
 * popup so that dismiss can close it. Tapping the entry closes the popup before the page starts.
 */
package com.melnotia.maimai.module.tablive

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.dallevex.keke.R
import com.melnotia.maimai.net.model.live.ActivityItem

/** The "more" menu of an event: report it (the report page takes the event and its publisher). */
class ReportPop(private val activity: Activity?, private val item: ActivityItem) {
    private var popup: PopupWindow? = null

    fun showAt(anchor: View) {
        // Without an activity, nothing is inflated or shown.
        val context = activity ?: return
        val content = LayoutInflater.from(context).inflate(R.layout.pop_live_report, null)
        content.findViewById<View>(R.id.live_report).setOnClickListener {
            // Closes the popup before the report page opens over it.
            dismiss()
            // The page is started by class name, with type 3, the publisher's uid (0 when the
            // event has no user) and the event's id.
            context.startActivity(android.content.Intent().setClassName(context, REPORT_PAGE)
                .putExtra("type", TYPE_ACTIVITY)
                .putExtra("reportUid", item.user?.uid ?: 0L)
                .putExtra("activityId", item.activityId))
        }
        // Passing true makes the popup focusable.
        popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup?.showAsDropDown(anchor)
    }

    /**
     * The same as showAt.
     */
    fun show(anchor: View) = showAt(anchor)

    /**
     * Clearing the reference means a second dismiss does nothing, and the next showAt builds a new
     * popup.
     */
    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    companion object {
        private const val REPORT_PAGE = "com.melnotia.maimai.oversea.ui.ReportActivity"
        /** The report page's kind for an event. */
        private const val TYPE_ACTIVITY = 3
    }
}
