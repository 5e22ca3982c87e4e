/*
 * Lets the user rename the current chat room and pick one room type tag from a four-column grid,
 * then sends both through ChatRoomNavigator.updateRoomInfo. onViewCreated reads the tag list from
 * AppState and the room's current type, then initData builds the grid, preselects a tag, wires the
 * OK button and fills the name field. Two pieces of state work together: tagsSelect holds the tag
 * names the adapter paints as selected, and selectType holds the tag whose typeId and bgUrl are
 * submitted. The result comes back through the updateInfo subscriber, which either closes the
 * dialog or shows a toast.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.common.utils.Event
import com.melnotia.maimai.module.chatroom.ChatRoomInterface
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeReq
import com.melnotia.maimai.net.model.jce.RoomInfo
import com.melnotia.maimai.net.model.jce.RoomTypeInfo
import com.melnotia.maimai.ui.widget.SafeEditText
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.utils.roomManager.RoomPermissionUtils
import org.greenrobot.eventbus.Subscribe

class EditRoomInfoDialog : BaseDialog() {
    private val text_edit: SafeEditText get() = findViewById(R.id.text_edit)
    private val text_count: TextView get() = findViewById(R.id.text_count)
    private val ok: View get() = findViewById(R.id.ok)
    private val tags_recycler_view: RecyclerView? get() = view?.findViewById(R.id.tags_recycler_view)

    /**
     * Handles the reply to a submit. A BaseException error keeps the dialog open and shows a
     * generic failure toast only when showServerMsg() returns false. Any other value, including no
     * error at all, closes the dialog.
     */
    @Subscribe
    fun updateInfo(event: ChatRoomInterface.editRoomDescEvent) {
        Logger.log("==updateInfo==")
        val e = event.error
        if (e is BaseException) {
            if (!e.showServerMsg()) {
                ToastUtils2.showToast(R.string.failed)
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Highlighting is driven by name matching against tagsSelect, so each change to that list must
     * be followed by notifyDataSetChanged for the grid to repaint.
     */
    inner class TagAdapter(list: List<RoomTypeInfo>) :
        BaseQuickAdapter<RoomTypeInfo, BaseViewHolder>(
            R.layout.dialog_edit_room_info_tagitem,
            list.toMutableList()
        ) {

        override fun convert(helper: BaseViewHolder, item: RoomTypeInfo) {
            // getViewOrNull means a missing tag_item view still gets its text, but no colors are
            // applied.
            val tv = helper.getViewOrNull<PowerTextView>(R.id.tag_item)
            helper.setText(R.id.tag_item, item.name)
            when {
                tagsSelect.contains(item.name) -> {
                    tv?.setBgColor(Color.parseColor("#FF9EFDFF"))
                    tv?.setTextColor(Color.parseColor("#FF00A1A6"))
                }
                else -> {
                    tv?.setBgColor(Color.parseColor("#FFF2F2F2"))
                    tv?.setTextColor(Color.parseColor("#FF6C7178"))
                }
            }
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    private var tagDatas: List<RoomTypeInfo>? = null
    private var tagAdapter: TagAdapter? = null
    var selectView: View? = null
    var currentTypeInfo: RoomTypeInfo? = null

    /**
     * Without cached room types nothing is set up, and the OK button stays unwired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val roomTypes = AppState.roomTypes.get()
        if (roomTypes == null) {
            return
        }
        loadRoomTypes()
        // setDefault reads tagDatas[0] when no tag matches the current type, which throws on an
        // empty tag list. That exception is caught here, so setupListener and every later step of
        // initData do not run.
        try {
            initData()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    private fun loadRoomTypes() {
        tagDatas = AppState.roomTypes.get()
        val roomInfo = getRoomInfo()
        // A room with no info is looked up with eType -1.
        currentTypeInfo = RoomPermissionUtils.getRoomType(roomInfo?.eType ?: -1)
    }

    /**
     * The TextWatcher is attached before setText, so the initial name also updates the counter,
     * for example "7/20" for a seven-character name.
     */
    private fun initData() {
        initView()
        setDefault()

        setupListener()

        if (AppState.currentUser.get().isSilent) {
            text_edit.isCursorVisible = false
            text_edit.isFocusable = false
            text_edit.isFocusableInTouchMode = false
            text_edit.setOnClickListener {
                showSilentToast(it)
            }
        }

        text_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                text_count.text = "${editable.toString().length}/$cMaxTxtCount"
            }
        })
        // Returns true only for an Enter key event, which swallows Enter instead of letting it act
        // on the field.
        text_edit.setOnEditorActionListener(TextView.OnEditorActionListener { _, i, keyEvent ->
            return@OnEditorActionListener keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER
        })

        val roomDesc = getRoomInfo()?.sName
        text_edit.setText(roomDesc)

        if (!TextUtils.isEmpty(roomDesc)) {
            // The cursor is clamped to cMaxTxtCount, so a 25-character name puts it at 20.
            var index = text_edit.text!!.length
            if (index > cMaxTxtCount) {
                index = cMaxTxtCount
            }
            text_edit.setSelection(index)
        }
    }

    private val cMaxTxtCount: Int = 20

    private fun setupListener() {
        ok.setOnClickListener {
            val desc: String = text_edit.text.toString()

            if (TextUtils.isEmpty(desc)) {
                ToastUtils2.showToast(R.string.please_input_name)
                return@setOnClickListener
            }

            // A null selectType or a typeId of -1 both count as no tag chosen.
            if ((selectType?.typeId ?: -1) == -1) {
                ToastUtils2.showToast(R.string.please_select_tag)
                return@setOnClickListener
            }
            // The room's lUid falls back to 0 when no room info is available.
            val req = ChangeRoomTypeReq(
                AppState.currentUser.get().lUid,
                selectType?.typeId!!,
                getRoomInfo()?.lUid ?: 0
            )
            ChatRoomNavigator.updateRoomInfo(req, desc, selectType?.bgUrl)

            // The keyboard is hidden right after sending, but the dialog stays open until
            // updateInfo receives the reply.
            text_edit?.let {
                KeyboardUtils.hideSoftInput(it)
            }
        }
    }

    /**
     * Runs after initView. If no tag's name equals the current type's name, the first tag is
     * chosen instead. If that name is not already in tagsSelect, the selection is replaced with it
     * and the grid is repainted. selectType is set in either case.
     */
    private fun setDefault() {
        var currentSelectType : RoomTypeInfo? = null
        tagDatas?.forEach {
            if (TextUtils.equals(it.name, currentTypeInfo?.name)) {
                currentSelectType = it
            }
        }
        if (currentSelectType == null) {
            currentSelectType = tagDatas?.get(0)
        }
        currentSelectType?.let {
            if (!tagsSelect.contains(it.name)) {
                tagsSelect.clear()
                tagsSelect.add(it.name)
                tagAdapter?.notifyDataSetChanged()
            }
            onSelected(it)
        }
    }

    val tagsSelect: MutableList<String> = mutableListOf()
    private fun initView() {
        val manager = GridLayoutManager(context, 4)
        tags_recycler_view?.layoutManager = manager
        // Throws when tagDatas is null, but onViewCreated only gets here after checking that
        // AppState.roomTypes is not null.
        tagAdapter = TagAdapter(tagDatas!!)

        currentTypeInfo?.name?.let {
            if (it.isNotEmpty()) {
                tagsSelect.add(it)
            }
        }
        tagDatas?.forEach {
            if (TextUtils.equals(it.name, currentTypeInfo?.name)) {
                onSelected(it)
            }
        }

        tags_recycler_view?.adapter = tagAdapter
        tagAdapter?.addChildClickViewIds(R.id.tag_item)
        // A tap replaces the single selected name, repaints the grid and makes the tapped tag the
        // one that will be submitted.
        tagAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val roomTypeInfo = adapter.getItem(position) as RoomTypeInfo
            tagsSelect.clear()
            tagsSelect.add(roomTypeInfo.name)
            adapter.notifyDataSetChanged()
            onSelected(roomTypeInfo)
        }
    }

    /**
     * Starts as an empty RoomTypeInfo rather than null, so the OK check relies on its typeId to
     * detect that no tag has been chosen.
     */
    var selectType: RoomTypeInfo? = RoomTypeInfo()
    private fun onSelected(roomTypeInfo: RoomTypeInfo) {
        selectType = roomTypeInfo
    }

    private fun showSilentToast(view: View) {
        if (!TextUtils.isEmpty(AppState.currentUser.get().silentContent)) {
            ToastUtils2.showToast(AppState.currentUser.get().silentContent)
        } else {
            ToastUtils2.showToast(R.string.you_are_silented_to_use_this)
        }
    }

    private fun getRoomInfo(): RoomInfo? {
        return RoomManager.getRoomInfo()
    }

    var roomInfoDialogBgUpdate: Event.RoomInfoDialogBgUpdate? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_room_info
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Each read builds a new dialog, so every access returns a different object.
         */
        val instance: EditRoomInfoDialog
            @Synchronized get() = EditRoomInfoDialog()
    }
}
