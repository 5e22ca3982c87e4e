/*
 * Shows the current voice chat room's settings as a full-screen dialog: avatar, name, number,
 * cover, type, lock, sub-room switch, chat permission, clear actions, report and exit.
 * onViewCreated wires every row. Each row reads room state from RoomManager and AppState, sends a
 * MaiMaiAgent request through addObserver, and on success writes the result back into the shared
 * room info and redraws only that row. Child editor dialogs report back through subjects on the
 * activity-scoped VoiceChatViewModel, and those subscriptions live in a keyed map that
 * onDestroyView empties. Owner, manager and plain-member visibility is applied by setupView after
 * all rows are wired; privileged rows first check the user's aristocracy level and otherwise offer
 * a dialog leading to the aristocracy web page.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.chatroom.ChatRoomInterface
import com.melnotia.maimai.module.chatroom.VoiceChatActivity
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.module.chatroom.youtobevideo.EventAction
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.oversea.ui.ReportActivity
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.PrivilegeUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.utils.roomManager.RoomManagerHelper
import com.melnotia.maimai.utils.roomManager.RoomPermissionUtils
import com.melnotia.maimai.module.launch.LaunchHelper
import io.reactivex.disposables.Disposable

/**
 * Built through create(); size and layout come from the BaseDialog overrides below.
 */
class RoomSettingFragment : BaseDialog() {
    /**
     * Null until onCreate runs; every use goes through ?. so a missing model silently skips that
     * step.
     */
    var viewModel: VoiceChatViewModel? = null
    /**
     * Keyed by "editRoomName", "lockRoom" and "updateHeader". Storing under a fixed key lets a
     * repeated tap dispose the previous subscription instead of adding a second listener to the
     * same subject.
     */
    private val subscriptions = mutableMapOf<String, Disposable>()

    fun useImmersionMode(): Boolean {
        return false
    }

    /**
     * Both width and height return MATCH_PARENT, so the dialog covers the whole window.
     */
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_roombanner1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The unwrapped context must be a FragmentActivity or the cast throws. Scoping the
        // provider to that activity gives this dialog the same VoiceChatViewModel instance as the
        // activity and the editor dialogs opened from here.
        val activity = AppContext.unwrap(context) as FragmentActivity
        viewModel = ViewModelProviders.of(activity).get(VoiceChatViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ImageLoader2.loadBackground(context, view, ImageLoader2.resourceUri(R.drawable.roomsetting_bg))

        // Runs the request only for the owner or a manager; for anyone else the chat-permission
        // switch keeps its layout default.
        fetchRoomChatStatus()

        requireView().findViewById<FrameLayout>(R.id.comm_live_back_btn).setOnClickListener { v ->
            dismissAllowingStateLoss() // 关闭fragment
        }
        ImageLoader2.load(
            context,
            requireView().findViewById<PowerImageView>(R.id.user_avatar),
            RoomManager.getRoomInfo().tOwnerInfo?.sAvatar
        )
        requireView().findViewById<TextView>(R.id.kito_name)?.apply {
            text = RoomManager.getRoomInfo().sName
        }
        // Text is the R.string.id label, then ": ", then the numeric room number lNo.
        requireView().findViewById<TextView>(R.id.kito_id)?.apply {
            text =
                ResourceUtils.getString(R.string.id) + ": " + RoomManager.getRoomInfo().lNo.toString()
        }
        requireView().findViewById<ImageView?>(R.id.room_ed)?.apply {
            setOnClickListener { v ->
                RoomEditNameFragment.create()
                    .showAllowingStateLoss((this@RoomSettingFragment.context as BaseActivity).supportFragmentManager, "RoomSettingFragment")
                // Drops any earlier name subscription before making a new one, so tapping edit
                // three times still leaves exactly one listener. The emitted value s is ignored;
                // the label is reread from RoomManager, which the name editor is expected to have
                // updated.
                subscriptions.remove("editRoomName")?.dispose()
                viewModel?.editRoomName?.subscribe { s -> // 房间名回调 将当前房间名刷新
                    requireView().findViewById<TextView>(R.id.kito_name).text = RoomManager.getRoomInfo().sName
                }?.let { subscriptions["editRoomName"] = it }
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.room_bg).setOnClickListener {
            // Only users whose aristocracy level passes PrivilegeUtils.isAristocrat may open the
            // background editor; others get the upgrade prompt.
            if (PrivilegeUtils.isAristocrat(AppState.CurrentUserHolder.get().aristocracyLevel)) {
                RoomEditBGFragment.create()
                    .showAllowingStateLoss((context as BaseActivity).supportFragmentManager, "RoomEditBGFragment")

            } else {
                // The prompt's confirm button opens the aristocracy web page in the host activity
                // with the localized page title.
                PTPowerDialog.get(activity)
                    .setTitle(R.string.ActivateBaronTip)
                    .setCancelText(R.string.cancel)
                    .setSureButton(R.string.go) {
                        LaunchHelper.openWebPage(
                            activity,
                            ResourceUtils.getString(R.string.aristocracy),
                            PrivilegeUtils.aristocracyUrl(),
                            null
                        )
                    }.showDialog()
            }
        }
        // Type row is wired before setupView so that setupView's visibility changes are the last
        // ones applied.
        setupRoomType()

        requireView().findViewById<RelativeLayout>(R.id.room_lock).setOnClickListener {
            if (PrivilegeUtils.isAristocrat(AppState.CurrentUserHolder.get().aristocracyLevel)) {
                // A locked room is unlocked directly with flag 0 and no editor; an unlocked room
                // opens RoomEditLockFragment so the user can set the lock there.
                if (AppState.currentRoomInfo.bLocked) {
                    addObserver(
                        MaiMaiAgent.roomLockUpdate(UserSession.getUid(), AppState.roomId, 0).subscribeWith(object :
                            BaseObserver<HttpResponse<SwitchRoomLockRsp>>() {
                            override fun onSuccess(switchRoomLockRspHttpResponse: HttpResponse<SwitchRoomLockRsp>) {
                                // A fresh SwitchRoomLockRsp is built with only eCode copied from
                                // the HTTP code; listeners of SwitchRoomLockEvent get either this
                                // response or, on failure, the exception with a null response.
                                val rsp =
                                    SwitchRoomLockRsp()
                                rsp.eCode = switchRoomLockRspHttpResponse.code
                                EventBus.post(
                                    ChatRoomInterface.SwitchRoomLockEvent(
                                        rsp,
                                        null
                                    )
                                )
                                // Local lock state is cleared first so setupLock redraws the row
                                // as unlocked.
                                AppState.currentRoomInfo.bLocked = false
                                setupLock()
                            }

                            override fun onFailure(e: BaseException) {
                                EventBus.post(
                                    ChatRoomInterface.SwitchRoomLockEvent(
                                        null,
                                        e
                                    )
                                )
                            }
                        })
                    )
                } else {
                    RoomEditLockFragment.create()
                        .showAllowingStateLoss((context as BaseActivity).supportFragmentManager, "RoomEditLockFragment")
                }
                // The lockRoom subscription is renewed on every tap by an aristocrat, in both
                // branches, so a lock set in the editor also triggers setupLock.
                subscriptions.remove("lockRoom")?.dispose()
                viewModel?.lockRoom?.subscribe { _ -> setupLock() }?.let { subscriptions["lockRoom"] = it }
            } else {
                PTPowerDialog.get(activity)
                    .setTitle(R.string.ActivateBaronTip)
                    .setCancelText(R.string.cancel)
                    .setSureButton(R.string.go) {
                        LaunchHelper.openWebPage(
                            activity,
                            ResourceUtils.getString(R.string.aristocracy),
                            PrivilegeUtils.aristocracyUrl(),
                            null
                        )
                    }
                    .showDialog()
            }
        }
        // Draws the lock row once from the current state before any tap.
        setupLock()

        // The request carries no target value; the server flips the status and the returned
        // RoomChatStatus drives the switch icon through setRoomChatRight.
        requireView().findViewById<RelativeLayout>(R.id.chat_right_container).setOnClickListener {
            addObserver(
                MaiMaiAgent.switchRoomChatStatus().subscribeWith(object : BaseObserver<HttpResponse<RoomChatStatus>>() {
                    override fun onSuccess(r: HttpResponse<RoomChatStatus>?) {
                        ToastUtils2.show(R.string.succeed)
                        setRoomChatRight(r)
                    }

                    override fun onFailure(e: BaseException?) {
                        // A failure with an empty or null message shows nothing.
                        if (!TextUtils.isEmpty(e?.message)) {
                            ToastUtils2.show(e?.message)
                        }
                    }
                })
            )
        }

        // Must run after the view exists, because setupSubRoom uses requireView.
        setupSubRoom()

        requireView().findViewById<PowerTextView>(R.id.clear_chat).setOnClickListener {
            // Clearing chat asks for confirmation first; the request only goes out from the
            // confirm button.
            PTPowerDialog.get(activity)
                .setTitle(ResourceUtils.getString(R.string.if_need_clear_chat))
                .setSureButton(ResourceUtils.getString(R.string.ok)) {
                    addObserver(
                        MaiMaiAgent.clearChatRoom(RoomManager.getRoomId()).subscribeWith(object :
                            BaseObserver<HttpResponse<String>>() {
                            override fun onSuccess(httpResponse: HttpResponse<String>) {
                                ToastUtils2.show(R.string.succeed)
                            }

                            override fun onFailure(e: BaseException?) {
                                if (!TextUtils.isEmpty(e?.message)) {
                                    ToastUtils2.show(e?.message)
                                }
                            }
                        })
                    )

                }.setCancelText(ResourceUtils.getString(R.string.cancel))
                .showDialog()


        }
        requireView().findViewById<PowerTextView>(R.id.clear_heart).setOnClickListener {
            // Clears the room's like value at once with no confirmation. Unlike clear chat, a
            // failure with no message still shows R.string.clear_failed.
            addObserver(MaiMaiAgent.clearLikeValue(AppState.roomId).subscribeWith(object : BaseObserver<HttpResponse<String>>() {
                override fun onSuccess(stringHttpResult: HttpResponse<String>) {
                    ToastUtils2.show(R.string.clear_success)
                }

                override fun onFailure(e: BaseException?) {
                    if (!TextUtils.isEmpty(e?.message)) {
                        ToastUtils2.show(e?.message)
                    }else{
                        ToastUtils2.show(R.string.clear_failed)
                    }
                }
            }))

        }
        // Runs after all rows are wired so its hiding of rows for non-owners is the final
        // visibility state.
        setupView()
        requireView().findViewById<PowerLinearLayout>(R.id.report).setOnClickListener {
            // Reports with type 1 against the owner's uid, or 0L when there is no owner info.
            ReportActivity.navToReport(
                activity,
                1,
                RoomManager.getOwnerInfo()?.lUid ?: 0L
            )
        }

        requireView().findViewById<LinearLayout>(R.id.right_container).setOnClickListener {
            // Hands a RoomMessageEvent to sendMessage.
            sendMessage(ChatRoomInterface.RoomMessageEvent())
        }
        requireView().findViewById<PowerFrameLayout>(R.id.layout_add_cover)?.setOnClickListener {
            (context as VoiceChatActivity?)?.exitRoom()
        }
        // Subscribed once per created view. Each emitted cover address s is sent as the fifth
        // argument of roomInfoUpdate together with the room id; the other fields are null.
        viewModel?.updateHeader?.subscribe { s ->
            addObserver(
                MaiMaiAgent.roomInfoUpdate(
                    UserSession.getUid(),
                    null, null, null, s, RoomManager.getRoomId(), null
                )
                    .subscribeWith(object : BaseObserver<HttpResponse<EditRoomDescRsp?>>() {
                        // Views are looked up through view? because the response can arrive after
                        // the view is gone, when requireView would throw.
                        override fun onSuccess(response: HttpResponse<EditRoomDescRsp?>?) {
                            ToastUtils2.show(R.string.succeed)
                            ImageLoader2.load(
                                context, this@RoomSettingFragment.view?.findViewById<PowerImageView>(R.id.room_post),
                                s
                            )
                            val take = this@RoomSettingFragment.view?.findViewById<ImageView>(R.id.room_take_p)
                            take?.visibility = View.GONE
                            this@RoomSettingFragment.view?.findViewById<PowerTextView>(R.id.add_cover)?.apply {
                                text = ResourceUtils.getString(R.string.change_cover)
                            }
                            // Stored last, so the cached cover changes only after a successful
                            // update.
                            RoomManager.getRoomInfo().coverPic = s
                        }

                        override fun onFailure(e: BaseException?) {
                            // showServerMsg returning false means no server message was shown, so
                            // the generic failure toast is used instead.
                            if (!e!!.showServerMsg()) {
                                ToastUtils2.show(R.string.failed)
                            }
                        }
                    })

            )

        }?.let { subscriptions["updateHeader"] = it }

        // The initial cover state follows coverPic: with a picture, it loads into room_post, hides
        // the camera hint and labels the row "change cover"; with none, the hint shows and the
        // label reads "add cover".
        if (!TextUtils.isEmpty(RoomManager.getRoomInfo().coverPic)) {
            ImageLoader2.load(
                context, requireView().findViewById<PowerImageView>(R.id.room_post),
                RoomManager.getRoomInfo().coverPic
            )
            requireView().findViewById<ImageView>(R.id.room_take_p).visibility = View.GONE
            requireView().findViewById<PowerTextView>(R.id.add_cover)?.apply {
                text = ResourceUtils.getString(R.string.change_cover)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.room_take_p).visibility = View.VISIBLE
            requireView().findViewById<PowerTextView>(R.id.add_cover)?.apply {
                text = ResourceUtils.getString(R.string.add_cover)
            }
        }
    }

    /**
     * The owner sees every row except report, which goes INVISIBLE and so keeps its space.
     * Everyone else loses the cover, edit and management rows plus dividers line1 to line8, and
     * gets report instead.
     */
    private fun setupView() {
        val view = requireView()
        if (RoomManager.isRoomOwner()) {
            view.findViewById<PowerLinearLayout>(R.id.report).visibility = View.INVISIBLE
        } else {
            view.findViewById<LinearLayout>(R.id.room_post_container).visibility = View.GONE
            view.findViewById<PowerLinearLayout>(R.id.report).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.room_ed).visibility = View.GONE
            view.findViewById<View>(R.id.line1).visibility = View.GONE
            view.findViewById<View>(R.id.line2).visibility = View.GONE
            view.findViewById<View>(R.id.line3).visibility = View.GONE
            view.findViewById<View>(R.id.line4).visibility = View.GONE
            view.findViewById<View>(R.id.line5).visibility = View.GONE
            view.findViewById<View>(R.id.line6).visibility = View.GONE
            view.findViewById<View>(R.id.line7).visibility = View.GONE
            view.findViewById<View>(R.id.line8).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.right_container).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.edit_room_theme).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.room_lock).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.room_bg).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.chat_right_container).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.subroom_container).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.clear_chat_container).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.clear_heart_container).visibility = View.GONE
            // Rows are hidden first and then selectively shown again, so a room manager who is not
            // the owner ends up with only chat permission, clear chat and clear hearts from the
            // management rows.
            if (RoomManagerHelper.isRoomManager(AppState.currentRoomInfo, UserSession.getUid())) {
                view.findViewById<RelativeLayout>(R.id.chat_right_container).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.clear_chat_container).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.clear_heart_container).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sub-room state uses 1 for on and 2 for off.
     */
    private fun setupSubRoom() {
        val view: View = requireView()
        // The switch shows open only when subState is 1 and the current user is an aristocrat. A
        // non-aristocrat sees it closed even if the room's state is 1.
        if (AppState.currentRoomInfo.subState == 1 && PrivilegeUtils.isAristocrat(AppState.CurrentUserHolder.get().aristocracyLevel)) {
            view.findViewById<ImageView>(R.id.subroom).setImageResource(R.drawable.switchopen)
        } else {
            view.findViewById<ImageView>(R.id.subroom).setImageResource(R.drawable.switchclose)
        }

        view.findViewById<RelativeLayout>(R.id.subroom_container).apply {
            setOnClickListener {
                if (PrivilegeUtils.isAristocrat(AppState.CurrentUserHolder.get().aristocracyLevel)) {
                    // The switch toggles. With subState 1 the request sends 2, and on success
                    // stores 2 and shows the closed icon; any other value sends 1 and shows the
                    // open icon.
                    if (AppState.currentRoomInfo.subState == 1) {
                        addObserver(MaiMaiAgent.roomSubStateUpdate(UserSession.getUid(), 2)
                            .subscribeWith(object : BaseObserver<HttpResponse<SwitchSubRoomRsp?>>() {
                                override fun onSuccess(switchSubRoomRspHttpResponse: HttpResponse<SwitchSubRoomRsp?>) {
                                    RoomManager.getRoomInfo().subState = 2
                                    view.findViewById<ImageView>(R.id.subroom)
                                        .setImageResource(R.drawable.switchclose)
                                    // Both directions emit true on finishRoom after a successful
                                    // switch.
                                    viewModel?.finishRoom?.onNext(true)
                                }

                                override fun onFailure(e: BaseException) {
                                    if (!e.showServerMsg()) {
                                        ToastUtils2.show(R.string.failed)
                                    }
                                }
                            })
                        )
                    } else {
                        addObserver(MaiMaiAgent.roomSubStateUpdate(UserSession.getUid(), 1)
                            .subscribeWith(object : BaseObserver<HttpResponse<SwitchSubRoomRsp?>>() {
                                override fun onSuccess(switchSubRoomRspHttpResponse: HttpResponse<SwitchSubRoomRsp?>) {
                                    RoomManager.getRoomInfo().subState = 1
                                    view.findViewById<ImageView>(R.id.subroom)
                                        .setImageResource(R.drawable.switchopen)
                                    viewModel?.finishRoom?.onNext(true)
                                }

                                override fun onFailure(e: BaseException) {
                                    if (!e.showServerMsg()) {
                                        ToastUtils2.show(R.string.failed)
                                    }
                                }
                            })
                        )

                    }

                } else {
                    PTPowerDialog.get(activity)
                        .setTitle(R.string.ActivateBaronTip)
                        .setCancelText(R.string.cancel)
                        .setSureButton(R.string.go) {
                            LaunchHelper.openWebPage(
                                activity,
                                ResourceUtils.getString(R.string.aristocracy),
                                PrivilegeUtils.aristocracyUrl(),
                                null
                            )
                        }
                        .showDialog()
                }
            }
        }
    }

    /**
     * Owners and managers are the only ones who can see the chat-permission row, so only they
     * trigger this request.
     */
    private fun fetchRoomChatStatus() {
        if (RoomManager.isRoomOwner() || RoomManagerHelper.isRoomManager(
                RoomManager.getRoomInfo(),
                UserSession.getUid()
            )
        ) {
            addObserver(MaiMaiAgent.getRoomChatStatus().subscribeWith(object :
                BaseObserver<HttpResponse<RoomChatStatus>>() {
                override fun onSuccess(r: HttpResponse<RoomChatStatus>?) {
                    setRoomChatRight(r)
                }

                override fun onFailure(e: BaseException?) {
                    // Failure is only logged; the switch keeps whatever icon it had.
                    e?.printStackTrace()
                }
            }))
        }
    }

    /**
     * Shared by the initial fetch and the toggle. A null response, missing data or any other value
     * leaves the icon unchanged.
     */
    private fun setRoomChatRight(r: HttpResponse<RoomChatStatus>?) {
        val disabled: Int? = r?.data?.disabled
        // disabled 0 means chat is allowed and shows the open switch; disabled 1 shows the closed
        // switch.
        if (disabled != null && disabled == 0) {
            requireView().findViewById<ImageView>(R.id.chat_right)
                .setImageResource(R.drawable.switchopen)
        } else if (disabled != null && disabled == 1) {
            requireView().findViewById<ImageView>(R.id.chat_right)
                .setImageResource(R.drawable.switchclose)
        }
    }

    /**
     * Redraws the lock row from AppState.currentRoomInfo.bLocked and is called at setup, after an
     * unlock and on each lockRoom emission.
     */
    private fun setupLock() {
        val view = requireView()
        // A locked room shows only the switch; an unlocked room hides the switch and shows the
        // arrow and tip that lead to the editor.
        if (AppState.currentRoomInfo.bLocked) {
            view.findViewById<ImageView>(R.id.lock_arrow).visibility = View.GONE
            view.findViewById<TextView>(R.id.lock_tip).visibility = View.GONE
            view.findViewById<ImageView>(R.id.lock_switch).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.lock_arrow).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.lock_tip).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.lock_switch).visibility = View.GONE
        }
    }

    private fun setupRoomType() {
        //监测一下房间类型
        val tagDatas = AppState.roomTypeList.get()
        requireView().findViewById<TextView>(R.id.room_type).apply {
            text =
                RoomPermissionUtils.getRoomType(RoomManager.getRoomInfo()?.eType ?: -1)?.name
        }

        requireView().findViewById<RelativeLayout?>(R.id.edit_room_theme)?.setOnClickListener {
            // index becomes the first position whose name equals the current type's name, or stays
            // -1. strings is built in the same order as tagDatas, so a dialog position is also a
            // tagDatas index. Example: types [A, B, C] with current type B gives strings [A, B, C]
            // and index 1.
            var index = -1
            val strings = mutableListOf<String>()
            tagDatas?.forEachIndexed { i, roomTypeInfo ->
                val name = roomTypeInfo.name
                if (TextUtils.equals(
                        name,
                        RoomPermissionUtils.getRoomType(RoomManager.getRoomInfo()?.eType ?: -1)?.name
                    ) && index == -1
                ) {
                    index = i
                }
                strings.add(roomTypeInfo.name)
            }
            PTPowerDialog.get((context as BaseActivity))
                .setTitle(R.string.Room_theme)
                .setSingleItems(strings, index, object : PTPowerDialog.OnSingleListener {
                    override fun onSelect(integer: Int?) {
                        // -1 means nothing was selected, and no request is sent.
                        if (integer != null && integer == -1) {
                            return
                        }
                        // The bounds check stops a stale or out-of-range position from indexing
                        // tagDatas.
                        if (integer != null && tagDatas.size > integer) {
                            // Sends the current user's uid, the room info's lUid (0L when absent)
                            // and the chosen typeId.
                            addObserver(MaiMaiAgent.roomTypeUpdate(
                                AppState.currentUser.get().lUid,
                                RoomManager.getRoomInfo()?.lUid ?: 0L,
                                tagDatas[integer].typeId
                            ).subscribeWith(object :
                                BaseObserver<HttpResponse<ChangeRoomTypeRsp>>() {
                                override fun onSuccess(response: HttpResponse<ChangeRoomTypeRsp>?) {
                                    // On success the chosen typeId is stored and the label shows
                                    // its name; the selected integer is captured, so the same
                                    // entry is used.
                                    RoomManager.getRoomInfo().eType = tagDatas[integer].typeId
                                    requireView().findViewById<TextView>(R.id.room_type).text =
                                        tagDatas[integer].name
                                    // Any new type other than 22 posts a CloseRoom EventAction;
                                    // type 22 posts nothing.
                                    if (RoomManager.getRoomInfo().eType != 22) {
                                        EventBus.post(EventAction(EventAction.Action.CloseRoom))
                                    }
                                }

                                override fun onFailure(e: BaseException?) {
                                    // A null exception makes b null, and the !! then throws
                                    // instead of showing a toast.
                                    val b = e?.showServerMsg()
                                    if (!b!!) {
                                        ToastUtils2.show(R.string.failed)
                                    }
                                }
                            }))
                        }
                    }
                })
                .setCancelText(ResourceUtils.getString(R.string.cancel))
                .setSureText(ResourceUtils.getString(R.string.ok))
                .showDialog()
        }


    }

    /**
     * Disposes and clears the keyed subscriptions before the base class tears the view down, so no
     * subject callback calls requireView on a destroyed view.
     */
    override fun onDestroyView() {
        subscriptions.values.forEach { it.dispose() }
        subscriptions.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns a new instance with no arguments; all state comes from RoomManager, AppState and
         * the shared view model at display time.
         */
        fun create(): RoomSettingFragment {
            return RoomSettingFragment()
        }
    }

}
