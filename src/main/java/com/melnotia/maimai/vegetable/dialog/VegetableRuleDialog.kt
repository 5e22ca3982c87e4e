/*
 * Shows the vegetable_dialog_rule layout as a dialog, which callers open through the companion's
 * show.
 */
package com.melnotia.maimai.vegetable.dialog

import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.vegetable.R

/** The game's rules, as text. */
class VegetableRuleDialog : BaseDialog() {
    override fun getLayoutId(): Int = R.layout.vegetable_dialog_rule

    companion object {
        private const val TAG = "VegetableRuleDialog"

        /**
         * A null manager returns without showing anything; the fixed tag names the dialog in the
         * fragment manager.
         */
        fun show(fm: FragmentManager?) {
            fm ?: return
            VegetableRuleDialog().show(fm, TAG)
        }
    }
}
