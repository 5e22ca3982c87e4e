/*
 * Bottom dialog listing the recent rounds' results. show() stores the given list on a new dialog,
 * and onActivityCreated hands a copy of it to a HistoryAdapter bound to the recycler view. The
 * dialog's tag keeps a second one from opening while one is visible.
 */
package com.melnotia.maimai.baijia.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.baijia.adapter.HistoryAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.bj.R

/**
 * The recent rounds' results, one row each, the winning side lit.
 */
class HistoryDialog : BaseDialog() {
    /**
     * Set only by show(). It isn't saved with the fragment's state, so a dialog that the system
     * re-creates starts with an empty list.
     */
    private var results: List<Int> = emptyList()

    override fun getLayoutId(): Int = R.layout.baijia_dialog_history

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        HistoryAdapter().apply {
            bindToRecyclerView(findViewById<RecyclerView>(R.id.rcv_history))
            // toMutableList copies the list, so the adapter's changes never reach the caller's
            // list.
            setNewInstance(results.toMutableList())
        }
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun canceledOnTouchOutside(): Boolean = true

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun isTransparent(): Boolean = true

    companion object {
        private const val TAG = "BaijiaHistoryDialog"

        @JvmStatic
        fun show(manager: FragmentManager?, results: List<Int>?) {
            // If a dialog with this tag is already visible, nothing happens. A hidden one, or no
            // dialog at all, leads to a new one being shown.
            val dialog = manager?.findFragmentByTag(TAG) as? HistoryDialog
            if (null == dialog || !dialog.isVisible) {
                // A null results list shows an empty history.
                HistoryDialog().apply { this.results = results.orEmpty() }.showAllowingStateLoss(manager, TAG)
            }
        }
    }
}
