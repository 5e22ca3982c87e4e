/*
 * Checking the bet reminder box sets AppState.hideReminder, so later bets skip confirmation;
 * unchecking does nothing.
 */
package com.melnotia.maimai.baijia

import com.melnotia.maimai.AppState
import com.melnotia.maimai.dialog.PTPowerDialog

internal class BJFragmentDoBetListener : PTPowerDialog.OnCheckBoxListener {
    override fun onCheck(check: Boolean?) {
        if (check == true) AppState.hideReminder.set(true)
    }
}
