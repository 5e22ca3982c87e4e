/*
 * Builds and shows a configurable confirmation dialog with optional title, message, two buttons, a
 * checkbox row and a selectable item list. Callers chain setters on an instance from a companion
 * factory; the setters only store values, and showDialog hands the dialog to the activity's
 * fragment manager. When the activity is created, bindViews, updateViews and bindListeners run in
 * that order: views are looked up first, then the stored values are applied, and only then are
 * listeners attached. Any part whose text is empty is hidden, and the button row is stacked or
 * placed side by side depending on label widths. The adapter's selectPositions list carries the
 * selection from item taps to the callbacks that the sure button fires.
 */
package com.melnotia.maimai.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import java.io.Serializable
import tv.master.common.R

/**
 * Setter values sit in plain fields and reach the views only during onActivityCreated, so a setter
 * called after that point does not change what is on screen.
 */
class PTPowerDialog : BaseDialog() {
    private var fragmentActivity: FragmentActivity? = null

    private var titleMsg: CharSequence? = null
    private var titleTv: TextView? = null
    private var contentMsg: CharSequence? = null
    private var contentTv: TextView? = null

    private var cancelBtnTxt: CharSequence? = null
    private var cancelBtn: PowerTextView? = null
    private var onCancelClickListener: View.OnClickListener? = null
    private var sureBtnTxt: CharSequence? = null
    private var sureBtn: PowerTextView? = null
    private var onSureClickListener: View.OnClickListener? = null

    private var checkBoxMsg: CharSequence? = null
    private var checkBoxTv: TextView? = null
    private var checkBoxEnable = false
    private var checkBox: CheckBox? = null
    private var onCheckListener: OnCheckBoxListener? = null

    private var listRecyclerView: RecyclerView? = null
    private var listAdapter: DialogAdapter? = null
    /**
     * Positions copied into the adapter's selection when views are filled. setMultiItems and
     * setSingleItems only append to this list and never clear it, so defaults from repeated calls
     * accumulate.
     */
    private var defaultSelectList = mutableListOf<Int>()
    private var onSingleListener: OnSingleListener? = null
    private var onMultiListener: OnMultiListener? = null
    /**
     * Decides which listener the sure button reports to, and the last of setMultiItems or
     * setSingleItems wins. Which adapter is used depends on the button texts instead, so single
     * mode with a button shows the checkbox row layout.
     */
    private var isMultiSelect = false

    private var isTransparentEnable = false
    private var closeBtn: View? = null
    private var showCloseBtn = false
    private var showItemList: List<CharSequence>? = null
    /**
     * Both fields start as the same objects as the companion defaults. ButtonParam fields are
     * mutable vars, so changing these objects in place would change the defaults for every dialog.
     */
    private var cancelButtonParam: ButtonParam = cancelBtnParam
    private var sureButtonParam: ButtonParam = sureBtnParam

    /**
     * Returned by canceledOnTouchOutside, so it must be set before the base dialog reads it.
     */
    private var cancelTouchOutside = true

    fun setTitle(@StringRes titleMsg: Int): PTPowerDialog {
        return setTitle(ResourceUtils.getString(titleMsg))
    }

    fun setTitle(titleMsg: CharSequence?): PTPowerDialog {
        this.titleMsg = titleMsg
        return this
    }

    fun setContent(@StringRes titleMsg: Int): PTPowerDialog {
        return setContent(ResourceUtils.getString(titleMsg))
    }

    fun setContent(contentMsg: CharSequence?): PTPowerDialog {
        this.contentMsg = contentMsg
        return this
    }

    fun setCancelText(@StringRes btnTxt: Int): PTPowerDialog {
        return setCancelText(ResourceUtils.getString(btnTxt))
    }

    /**
     * Passes a null listener, which replaces any listener set earlier, and a null param, which
     * keeps the current colors.
     */
    fun setCancelText(btnTxt: CharSequence?): PTPowerDialog {
        return setCancelButton(btnTxt, null, null)
    }

    fun setCancelButton(@StringRes btnTxt: Int, clickListener: View.OnClickListener?): PTPowerDialog {
        return setCancelButton(ResourceUtils.getString(btnTxt), clickListener)
    }

    fun setCancelButton(btnTxt: CharSequence?, clickListener: View.OnClickListener?): PTPowerDialog {
        return setCancelButton(btnTxt, null, clickListener)
    }

    fun setCancelButton(@StringRes btnTxt: Int, cancelBtnParams: ButtonParam): PTPowerDialog {
        return setCancelButton(ResourceUtils.getString(btnTxt), cancelBtnParams, null)
    }

    fun setCancelButton(btnTxt: CharSequence?, cancelBtnParams: ButtonParam): PTPowerDialog {
        return setCancelButton(btnTxt, cancelBtnParams, null)
    }

    fun setCancelButton(@StringRes btnTxt: Int, param: ButtonParam?, clickListener: View.OnClickListener?): PTPowerDialog {
        return setCancelButton(ResourceUtils.getString(btnTxt), param, clickListener)
    }

    /**
     * Every cancel overload ends here. The text and listener are always overwritten, even with
     * null, while colors change only when a param is given. Empty or null text hides the button.
     */
    fun setCancelButton(btnTxt: CharSequence?, param: ButtonParam?, clickListener: View.OnClickListener?): PTPowerDialog {
        cancelBtnTxt = btnTxt
        onCancelClickListener = clickListener
        if (param != null) {
            cancelButtonParam = param
        }
        return this
    }

    fun setSureText(@StringRes btnTxt: Int): PTPowerDialog {
        return setSureText(ResourceUtils.getString(btnTxt))
    }

    /**
     * The sure setters take String, unlike the cancel setters, which take CharSequence.
     */
    fun setSureText(btnTxt: String?): PTPowerDialog {
        return setSureButton(btnTxt, null, null)
    }

    fun setSureButton(@StringRes btnTxt: Int, clickListener: View.OnClickListener?): PTPowerDialog {
        return setSureButton(ResourceUtils.getString(btnTxt), clickListener)
    }

    fun setSureButton(btnTxt: String?, clickListener: View.OnClickListener?): PTPowerDialog {
        return setSureButton(btnTxt, null, clickListener)
    }

    fun setSureButton(@StringRes btnTxt: Int, buttonParam: ButtonParam): PTPowerDialog {
        return setSureButton(ResourceUtils.getString(btnTxt), buttonParam)
    }

    fun setSureButton(btnTxt: String?, buttonParam: ButtonParam): PTPowerDialog {
        return setSureButton(btnTxt, buttonParam, null)
    }

    fun setSureButton(@StringRes btnTxt: Int, param: ButtonParam?, clickListener: View.OnClickListener?): PTPowerDialog {
        return setSureButton(ResourceUtils.getString(btnTxt), param, clickListener)
    }

    /**
     * Every sure overload ends here and follows the same rules as setCancelButton.
     */
    fun setSureButton(btnTxt: String?, param: ButtonParam?, clickListener: View.OnClickListener?): PTPowerDialog {
        sureBtnTxt = btnTxt
        onSureClickListener = clickListener
        if (param != null) {
            sureButtonParam = param
        }
        return this
    }

    fun setMultiItems(items: List<CharSequence>?, listener: OnMultiListener?): PTPowerDialog {
        return setMultiItems(items, null, listener)
    }

    /**
     * With defaultSelected [0, 2], rows 0 and 2 start checked. Entries are stored as given, so
     * values outside the item range are kept.
     */
    fun setMultiItems(items: List<CharSequence>?, defaultSelected: List<Int>?, listener: OnMultiListener?): PTPowerDialog {
        showItemList = items
        isMultiSelect = true
        onMultiListener = listener
        if (defaultSelected != null) {
            defaultSelectList.addAll(defaultSelected)
        }
        return this
    }

    fun setSingleItems(items: List<CharSequence>?, listener: OnSingleListener?): PTPowerDialog {
        return setSingleItems(items, null, listener)
    }

    /**
     * The default is appended as one more selected position. If an earlier call already added
     * defaults, the sure button reports only the first entry in the list.
     */
    fun setSingleItems(items: List<CharSequence>?, defaultSelected: Int?, listener: OnSingleListener?): PTPowerDialog {
        showItemList = items
        isMultiSelect = false
        onSingleListener = listener
        if (defaultSelected != null) {
            defaultSelectList.add(defaultSelected)
        }
        return this
    }

    fun setCheckBox(@StringRes checkboxMsg: Int, enableCheck: Boolean, listener: OnCheckBoxListener): PTPowerDialog {
        return setCheckBox(ResourceUtils.getString(checkboxMsg), enableCheck, listener)
    }

    /**
     * enableCheck is the box's starting state. The listener is called only from the sure button,
     * and only when this text is non-empty.
     */
    fun setCheckBox(checkBoxMsg: CharSequence?, enableCheck: Boolean, listener: OnCheckBoxListener): PTPowerDialog {
        this.checkBoxMsg = checkBoxMsg
        checkBoxEnable = enableCheck
        onCheckListener = listener
        return this
    }

    /**
     * These set/confirm/positive/negative methods are aliases that forward to the content, sure
     * and cancel setters above.
     */
    fun setMessage(@StringRes msg: Int) = setContent(msg)

    fun setMessage(msg: CharSequence?) = setContent(msg)

    fun setMessageText(msg: CharSequence?) = setContent(msg)

    fun setConfirmText(@StringRes btnTxt: Int) = setSureText(btnTxt)

    fun setConfirmButton(@StringRes btnTxt: Int, clickListener: View.OnClickListener?) = setSureButton(btnTxt, clickListener)

    /**
     * The default null listener means a click only runs the selection callbacks and dismisses.
     */
    fun setPositiveButton(@StringRes btnTxt: Int, clickListener: View.OnClickListener? = null) = setSureButton(btnTxt, clickListener)

    fun setNegativeButton(@StringRes btnTxt: Int) = setCancelText(btnTxt)

    fun setCancelTouchOutside(cancelTouchOutside: Boolean): PTPowerDialog {
        this.cancelTouchOutside = cancelTouchOutside
        return this
    }

    /**
     * Forwards to the DialogFragment setter and returns this so the call can be chained.
     */
    fun setDialogCancelable(cancelable: Boolean): PTPowerDialog {
        setCancelable(cancelable)
        return this
    }

    fun setTransparentEnable(isTransparentEnable: Boolean): PTPowerDialog {
        this.isTransparentEnable = isTransparentEnable
        return this
    }

    fun setShowCloseBtn(showCloseBtn: Boolean): PTPowerDialog {
        this.showCloseBtn = showCloseBtn
        return this
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener?): PTPowerDialog {
        setOnDismissListener(listener)
        return this
    }

    fun showDialog(): PTPowerDialog {
        // fragmentActivity is set only by the companion factories. A dialog built with the
        // constructor passes a null manager here.
        showAllowingStateLoss(fragmentActivity?.supportFragmentManager, TAG)
        return this
    }

    fun show() = showDialog()

    override fun getLayoutId(): Int {
        return R.layout.dialog_ptpower
    }

    override fun getWidth(): Int {
        // The dialog width is fixed in dp, and the 124 dp label threshold in updateViews is
        // measured against it.
        return ResourceUtils.dp(290f)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return cancelTouchOutside
    }

    override fun isTransparent(): Boolean {
        return isTransparentEnable
    }

    /**
     * The order is required. updateViews writes into the views that bindViews found, and
     * bindListeners attaches the item listener to the listAdapter that updateViews creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindViews()
        updateViews()
        bindListeners()
    }

    private fun bindViews() {
        titleTv = findViewById(R.id.tv_dialog_title)
        contentTv = findViewById(R.id.tv_dialog_content)
        listRecyclerView = findViewById(R.id.rcv_dialog_list)
        cancelBtn = findViewById(R.id.btn_dialog_cancel)
        sureBtn = findViewById(R.id.btn_dialog_ok)
        closeBtn = findViewById(R.id.btn_dialog_close)
        checkBox = findViewById(R.id.cb_dialog_box)
        checkBoxTv = findViewById(R.id.tv_dialog_boxmsg)
    }

    private fun updateViews() {
        // TextUtils.isEmpty treats null and "" alike, so clearing the title with either one hides
        // it.
        if (TextUtils.isEmpty(titleMsg)) {
            titleTv?.visibility = View.GONE
        } else {
            titleTv?.visibility = View.VISIBLE
            titleTv?.text = titleMsg
        }

        if (TextUtils.isEmpty(contentMsg)) {
            contentTv?.visibility = View.GONE
        } else {
            contentTv?.visibility = View.VISIBLE
            contentTv?.text = contentMsg
            // Without a title the content text is the only text and takes the first color, which
            // otherwise goes to the title above it.
            if (TextUtils.isEmpty(titleMsg)) {
                contentTv?.setTextColor(Color.parseColor("#3E4145"))
            } else {
                contentTv?.setTextColor(Color.parseColor("#A8B0BA"))
            }
        }

        if (TextUtils.isEmpty(cancelBtnTxt)) {
            cancelBtn?.visibility = View.GONE
        } else {
            cancelBtn?.visibility = View.VISIBLE
            cancelBtn?.text = cancelBtnTxt
            // Colors come from cancelButtonParam, which is the companion default unless a param
            // was passed.
            cancelBtn?.setBgColor(cancelButtonParam.btnBgColor)
            cancelBtn?.setTextColor(cancelButtonParam.textColor)
        }

        if (TextUtils.isEmpty(sureBtnTxt)) {
            sureBtn?.visibility = View.GONE
        } else {
            sureBtn?.visibility = View.VISIBLE
            sureBtn?.text = sureBtnTxt
            sureBtn?.setBgColor(sureButtonParam.btnBgColor)
            sureBtn?.setTextColor(sureButtonParam.textColor)
        }

        val layoutBtn = findViewById<LinearLayout>(R.id.layout_dialog_btn)
        // Nullable cast because findViewById may return null. The edited params are written back
        // below.
        val btnLayoutParam = layoutBtn?.layoutParams as LinearLayout.LayoutParams?
        val sureBtnLayout = sureBtn?.layoutParams as LinearLayout.LayoutParams?
        var isVertical = false

        if (!TextUtils.isEmpty(cancelBtnTxt) && !TextUtils.isEmpty(sureBtnTxt)) {
            // Stack both buttons when either label is too wide to sit side by side
            val cancelTextWidth = Layout.getDesiredWidth(cancelBtnTxt, cancelBtn?.paint)
            val sureTextWidth = Layout.getDesiredWidth(sureBtnTxt, sureBtn?.paint)
            // Each label is measured with its own button's paint. For example, if dp(124f) returns
            // 372, a sure label measuring 400 px stacks both buttons even when the cancel label
            // measures 50 px.
            if (cancelTextWidth > ResourceUtils.dp(124f) || sureTextWidth > ResourceUtils.dp(124f)) {
                isVertical = true
            }

            if (isVertical) {
                layoutBtn?.orientation = LinearLayout.VERTICAL
                btnLayoutParam?.setMarginStart(ResourceUtils.dp(40f))
                btnLayoutParam?.setMarginEnd(ResourceUtils.dp(40f))
                // In the stacked layout both buttons fill the row width between the 40 dp margins.
                sureBtn?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                cancelBtn?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Gives the sure button a top gap from the view above it in the stacked column.
                sureBtnLayout?.topMargin = ResourceUtils.dp(14f)
            } else {
                layoutBtn?.orientation = LinearLayout.HORIZONTAL
                btnLayoutParam?.setMarginStart(ResourceUtils.dp(14f))
                btnLayoutParam?.setMarginEnd(ResourceUtils.dp(14f))
                // Side by side, a start margin on the sure button separates it from the cancel
                // button.
                sureBtnLayout?.setMarginStart(ResourceUtils.dp(14f))
            }
        } else {
            // With one button or none, wider 55 dp margins narrow the row. Orientation is left as
            // the layout defines it.
            btnLayoutParam?.setMarginStart(ResourceUtils.dp(55f))
            btnLayoutParam?.setMarginEnd(ResourceUtils.dp(55f))
        }
        // Assigning layoutParams back makes the row pick up the changed margins.
        layoutBtn?.layoutParams = btnLayoutParam

        val checkBoxLayout = findViewById<View>(R.id.layout_dialog_checkbox)
        if (TextUtils.isEmpty(checkBoxMsg)) {
            checkBoxLayout?.visibility = View.GONE
        } else {
            checkBoxLayout?.visibility = View.VISIBLE
            checkBoxTv?.text = checkBoxMsg
            checkBox?.isChecked = checkBoxEnable
        }

        // The list is shown only after setMultiItems or setSingleItems. Without it listAdapter
        // stays null, so the item listener below is never attached.
        if (showItemList != null) {
            val itemList = showItemList
            listRecyclerView?.visibility = View.VISIBLE
            // Without any button a tapped item is picked at once, so the button row is hidden
            if (TextUtils.isEmpty(cancelBtnTxt) && TextUtils.isEmpty(sureBtnTxt)) {
                // With no button text, taps pick an item at once, so the single-style adapter is
                // used and the button row is hidden.
                listAdapter = SingleAdapter()
                layoutBtn?.visibility = View.GONE
            } else {
                listAdapter = MultiAdapter()
            }
            listAdapter?.bindToRecyclerView(listRecyclerView)
            // Defaults go in before the data is set, so the first bind already draws them as
            // selected.
            if (defaultSelectList.size > 0) {
                listAdapter?.selectPositions?.addAll(defaultSelectList)
            }
            // The list is copied with toMutableList, so later changes to the caller's list do not
            // reach the adapter.
            listAdapter?.setNewInstance(itemList?.toMutableList())
        }
    }

    private fun bindListeners() {
        // The cancel listener runs before the dialog is dismissed and receives the button view.
        cancelBtn?.setOnClickListener {
            onCancelClickListener?.onClick(cancelBtn)
            dismissAllowingStateLoss()
        }
        sureBtn?.setOnClickListener {
            // Multi mode hands over the adapter's own selectPositions list, not a copy, in the
            // order the items were tapped.
            if (isMultiSelect) {
                onMultiListener?.onSelect(listAdapter?.selectPositions)
            } else {
                // In single mode the listener fires only when at least one position is selected,
                // and it gets the first one.
                if ((listAdapter?.selectPositions?.size ?: 0) >= 1) {
                    onSingleListener?.onSelect(ListUtils.getOrNull(listAdapter?.selectPositions, 0))
                }
            }

            // The checkbox state is reported only when the checkbox row was shown.
            if (!TextUtils.isEmpty(checkBoxMsg)) {
                onCheckListener?.onCheck(checkBox?.isChecked)
            }
            // The selection and checkbox callbacks run first, then the sure listener, then
            // dismissal.
            onSureClickListener?.onClick(sureBtn)
            dismissAllowingStateLoss()
        }
        // This is only attached when updateViews created an adapter. Tap handling is chosen from
        // the button texts, the same test that picked the adapter type.
        listAdapter?.setOnItemClickListener { adapter, view, position ->
            if (TextUtils.isEmpty(cancelBtnTxt) && TextUtils.isEmpty(sureBtnTxt)) {
                listAdapter?.selectPositions?.clear()
                listAdapter?.selectPositions?.add(position)
                listAdapter?.notifyDataSetChanged()
                // The post lets the highlight from notifyDataSetChanged be drawn before the
                // callback runs and the dialog closes.
                listRecyclerView?.post {
                    onSingleItemSelected(position)
                }
            } else {
                if (isMultiSelect) {
                    // Toggles the tapped row. remove takes the Int as an element, so it deletes
                    // the value equal to position, not the entry at that index.
                    val inList = listAdapter?.selectPositions?.contains(position) == true
                    if (inList) {
                        listAdapter?.selectPositions?.remove(position)
                    } else {
                        listAdapter?.selectPositions?.add(position)
                    }
                    // Only the toggled row is rebound, which updates its checkbox.
                    listAdapter?.notifyItemChanged(position)
                } else {
                    // In single mode with buttons, a tap replaces the selection and rebinds every
                    // row so the old choice clears. Nothing is reported until the sure button is
                    // pressed.
                    listAdapter?.selectPositions?.clear()
                    listAdapter?.selectPositions?.add(position)
                    listAdapter?.notifyDataSetChanged()
                }
            }
        }
        closeBtn?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Called from the posted runnable on item tap, so the listener always gets a real position
     * before the dialog is dismissed.
     */
    private fun onSingleItemSelected(position: Int) {
        onSingleListener?.onSelect(position)
        dismissAllowingStateLoss()
    }

    /**
     * Holds a background and text color pair. The no-arg constructor leaves both colors at 0.
     */
    class ButtonParam : Serializable {
        var btnBgColor = 0

        @ColorInt
        var textColor = 0

        constructor(@ColorInt btnBgColor: Int, @ColorInt textColor: Int) {
            this.btnBgColor = btnBgColor
            this.textColor = textColor
        }

        constructor()
    }

    /**
     * selectPositions holds adapter positions shared between the click handler and convert. Rows
     * are drawn as selected when their position is in the list.
     */
    abstract class DialogAdapter constructor(layoutId: Int) : PTBaseAdapter<CharSequence, BaseViewHolder>(layoutId) {
        var selectPositions = mutableListOf<Int>()
    }

    /**
     * Inner class so its item listener can reach the dialog's fields.
     */
    inner class SingleAdapter : DialogAdapter(R.layout.dialog_ptpower_item_single) {

        override fun convert(holder: BaseViewHolder?, item: CharSequence?) {
            convertSingleItem(holder, item)
        }

        /**
         * A new decoration is added each time it is bound, so binding twice would add the gap
         * twice.
         */
        override fun bindToRecyclerView(recyclerView: RecyclerView?) {
            super.bindToRecyclerView(recyclerView)
            recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Gap above every item but the first
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.top = ResourceUtils.dp(10f)
                    }
                }
            })
        }

        /**
         * The row is checked against selectPositions through holder.adapterPosition, so the
         * highlight follows the position, not the item text.
         */
        protected fun convertSingleItem(holder: BaseViewHolder?, item: CharSequence?) {
            super.convert(holder, item)
            val btn = holder?.getViewOrNull<PowerTextView>(R.id.tv_item_list_name)
            val position = holder?.adapterPosition
            btn?.text = item
            if (selectPositions.contains(position)) {
                btn?.setBgColor(Color.parseColor("#10E1E6"))
                btn?.setTextColor(ResourceUtils.getColor(R.color.white))
            } else {
                btn?.setBgColor(Color.parseColor("#E9EAF0"))
                btn?.setTextColor(Color.parseColor("#858C94"))
            }
        }
    }

    /**
     * Used whenever the list is shown with at least one button, in both single and multi mode.
     */
    inner class MultiAdapter : DialogAdapter(R.layout.dialog_ptpower_item_multi) {

        override fun convert(holder: BaseViewHolder?, item: CharSequence?) {
            convertMultiItem(holder, item)
        }

        override fun bindToRecyclerView(recyclerView: RecyclerView?) {
            super.bindToRecyclerView(recyclerView)
            recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Gap above every item but the first
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.top = ResourceUtils.dp(10f)
                    }
                }
            })
        }

        /**
         * The checkbox only mirrors selectPositions. Taps are handled by the dialog's item
         * listener, which toggles the list and rebinds this row.
         */
        protected fun convertMultiItem(holder: BaseViewHolder?, item: CharSequence?) {
            super.convert(holder, item)
            val position = holder?.adapterPosition
            val tv = holder?.getViewOrNull<TextView>(R.id.tv_item_list_name)
            val cb = holder?.getViewOrNull<CheckBox>(R.id.cb_item_checkbox)
            tv?.text = item
            cb?.isChecked = selectPositions.contains(position)
        }
    }

    interface OnSingleListener {
        /**
         * Called with the tapped position in button-less mode, or with the first selected position
         * from the sure button.
         */
        fun onSelect(position: Int?)
    }

    interface OnMultiListener {
        /**
         * Receives the adapter's live selection list, in the order the items were tapped.
         */
        fun onSelect(selectList: List<Int>?)
    }

    interface OnCheckBoxListener {
        /**
         * The value is the checkbox state when the sure button is pressed, or null if the checkbox
         * view was not found.
         */
        fun onCheck(isChecked: Boolean?)
    }

    companion object {
        private const val TAG = "PTPowerDialog"
        /**
         * These shared instances are the starting colors of every dialog's buttons.
         */
        val sureBtnParam = ButtonParam(Color.parseColor("#10E1E6"), Color.parseColor("#ffffff"))
        val cancelBtnParam = ButtonParam(Color.parseColor("#E9EAF0"), Color.parseColor("#858C94"))

        /**
         * get and the factories below are the entry points that set fragmentActivity, which
         * showDialog needs.
         */
        fun get(fragmentActivity: FragmentActivity?): PTPowerDialog {
            // The constructor leaves the base dialog settings unchanged. Only the activity used by
            // showDialog is stored.
            val dialog = PTPowerDialog()
            dialog.fragmentActivity = fragmentActivity
            return dialog
        }

        /**
         * The factories below are aliases of get. setFragmentActivity also returns a new dialog
         * and changes no existing one.
         */
        fun create(fragmentActivity: FragmentActivity?) = get(fragmentActivity)

        fun builder(fragmentActivity: FragmentActivity?) = get(fragmentActivity)

        fun newBuilder(fragmentActivity: FragmentActivity?) = get(fragmentActivity)

        fun newInstance(fragmentActivity: FragmentActivity?) = get(fragmentActivity)

        fun with(fragmentActivity: FragmentActivity?) = get(fragmentActivity)

        fun setFragmentActivity(fragmentActivity: FragmentActivity?) = get(fragmentActivity)
    }
}
