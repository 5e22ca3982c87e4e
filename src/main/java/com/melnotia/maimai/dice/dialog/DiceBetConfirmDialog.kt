/*
 * Asks the user to confirm a bet of a given coin amount, with a checkbox to stop this reminder.
 * The coin count goes through fragment arguments and is read in onCreate. The listener is set
 * straight on the instance, so a recreated dialog has none, and the null-safe calls then skip it.
 * Views are looked up and wired in onActivityCreated.
 */
package com.melnotia.maimai.dice.dialog

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dice.DiceRemindHelper
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.ui.widget.IconTextLayout

class DiceBetConfirmDialog: BaseDialog() {
    companion object{
        const val TAG = "DiceBetConfirmDialog"
        private const val KEY_DATA = "KEY_DATA"
        /**
         * Returns early only when a dialog with this tag is already visible, so repeated taps do
         * not stack copies. A hidden instance with the tag does not block a new one.
         */
        fun show(fragmentManager: FragmentManager?, coin: Int, onClickListener: OnClickListener) {
            var temp: Fragment? = fragmentManager?.findFragmentByTag(TAG)
            if (temp is DiceBetConfirmDialog) {
                if (temp.isVisible)
                    return
            }
            val dialog = DiceBetConfirmDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_DATA, coin)
            dialog.arguments = bundle
            dialog.onClickListener = onClickListener
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
    private var coinLayout: IconTextLayout? = null
    private var hideBox: CheckBox? = null
    private var okBtn: View? = null
    private var cancelBtn: View? = null
    /**
     * Stays 0 when the arguments lack the key.
     */
    private var coin: Int = 0
    var onClickListener: OnClickListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            if (args.containsKey(KEY_DATA)) {
                coin = args.getInt(KEY_DATA)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dice_dialog_confirm

    override fun getHeight(): Int = ResourceUtils.dp2px(137.5F)

    override fun getWidth(): Int = ResourceUtils.dp2px(270F)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        // Reads coin, which onCreate has already filled from the arguments.
        coinLayout?.setText("$coin ?")
        okBtn?.setOnClickListener(View.OnClickListener {
            // The checkbox is read only on confirm. Cancelling leaves the reminder on even when it
            // is checked.
            if (hideBox?.isChecked == true) {
                DiceRemindHelper.getInstance().hideRemind()
            }
            // Dismisses first, then notifies. The callback runs after the dismiss request, not
            // while the dialog is still waiting.
            dismissAllowingStateLoss()
            onClickListener?.onConfirm()
        })
        cancelBtn?.setOnClickListener(View.OnClickListener {
            dismissAllowingStateLoss()
            onClickListener?.onCancel()
        })
    }

    private fun initViews() {
        coinLayout = findViewById(R.id.itl_dice_coin)
        hideBox = findViewById(R.id.cb_dice_hide_remind)
        okBtn = findViewById(R.id.tv_confirm_ok)
        cancelBtn = findViewById(R.id.tv_confirm_cancel)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onDestroyView() {
        // Drops the caller's listener once the view is gone, so no later click reaches it.
        onClickListener = null
        super.onDestroyView()
    }

    interface OnClickListener {
        fun onConfirm()
        fun onCancel()
    }



}
