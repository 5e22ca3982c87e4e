/*
 * Shows a rating prompt with three buttons, and each one records its outcome in AppState. ok1
 * marks rating as done, sets isGotoScore and opens the app's store page. ok2 stores today as the
 * remind day, and ok3 marks rating as done. Both ok2 and ok3 then dismiss the dialog. Any
 * dismissal also stores today's remind day through onDismiss.
 */
package com.melnotia.maimai.module.mine

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import java.util.Calendar

class ScoreDialogFragment : BaseDialog() {

    companion object {
        fun newInstance(): ScoreDialogFragment {
            val fragment = ScoreDialogFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        /**
         * Because it lives in the companion, this flag is shared by every instance. It is set when
         * the store page is launched and is never reset here.
         */
        var isGotoScore: Boolean = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<PowerTextView>(R.id.ok1).setOnClickListener {
            AppState.scoreDone.set(true)
            try {
                isGotoScore = true
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://details?id=" + requireContext().packageName)
                }
                startActivity(intent)
            } catch (ignore: Throwable) {
            }

        }
        requireView().findViewById<PowerTextView>(R.id.ok2).setOnClickListener {
            // DAY_OF_YEAR runs from 1 to 366 and restarts each January. For example, 1 February
            // stores 32.
            AppState.scoreRemindDay.set(Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            dismissAllowingStateLoss()
        }
        requireView().findViewById<PowerTextView>(R.id.ok3).setOnClickListener {
            AppState.scoreDone.set(true)
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_score_select
    }

    override fun bindMessages(): Boolean {
        return false
    }

    /**
     * This runs after ok2, ok3 and any other dismissal. So ok2's write is repeated with the same
     * day.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppState.scoreRemindDay.set(Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
    }
}
