/*
 * Shows a room's chat feed in a RecyclerView and turns room notifications, history records and
 * local events into MessageInfo rows. Most handlers build a payload object, wrap it with
 * setData(typeCode, payload) and pass it to onAddMessageInfo. That method posts to the UI thread,
 * and the BarrageScrollHelper made in _setup does the append and scroll. init must run first: it
 * creates and binds the adapter and layout manager, then calls _setup, which wires the click
 * listeners and the follow subscription. Taps on rows are routed by the row's type code and the
 * tapped view id to network calls, dialogs, activities or viewModel subjects, and subscriptions
 * are handed to addDisposable.
 */
package com.melnotia.maimai.module.chatroom.viewcomponents

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils as BlankjToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dallevex.keke.R
import com.dallevex.keke.chatui.adapter.ChatAdapter
import com.dallevex.keke.chatui.enity.ChatAirDropReceiveInfo
import com.dallevex.keke.chatui.enity.ChatAirDropSendInfo
import com.dallevex.keke.chatui.enity.ChatImageInfo
import com.dallevex.keke.chatui.enity.ChatPKStartInfo
import com.dallevex.keke.chatui.enity.ChatSimpleInfo
import com.dallevex.keke.chatui.enity.ChatSystemInfo
import com.dallevex.keke.chatui.enity.MessageInfo
import com.dallevex.keke.chatui.enity.TextStyleInfo
import com.dallevex.keke.chatui.enity.UserCountInfo
import com.melnotia.log.Logger
import com.melnotia.maimai.AppGlobals
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.UserSessionHelper
import com.melnotia.maimai.airdrop.api.AirdropRepository
import com.melnotia.maimai.airdrop.model.AirdropDetailsModel
import com.melnotia.maimai.airdrop.model.AirdropReceiveNotify
import com.melnotia.maimai.airdrop.model.AirdropSendNotify
import com.melnotia.maimai.airdrop.ui.AirDropDetailsDialog
import com.melnotia.maimai.airdrop.ui.AirdropDetailsActivity
import com.melnotia.maimai.airdrop.utils.AirdropManager as AirDropManager
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.event.EventBusHelper as RxBus
import com.melnotia.maimai.common.AppGlobals.ClickUtils
import com.melnotia.maimai.common.AppGlobals.AppContext as ContextUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.components.LudoComponentUtils
import com.melnotia.maimai.db.roomguide.RoomGuideDataBase
import com.melnotia.maimai.db.roomguide.UserChatInRoom
import com.melnotia.maimai.events.ChatEvent
import com.melnotia.maimai.events.GiftEvent
import com.melnotia.maimai.seat.SeatRefresher
import com.melnotia.maimai.module.chatroom.BarrageScrollHelper
import com.melnotia.maimai.module.chatroom.ChatMessageConverter
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.chatroom.VoiceChatView
import com.melnotia.maimai.components.AppRouter
import com.melnotia.maimai.module.expression.SeatExpression
import com.melnotia.maimai.module.launch.LaunchRouter
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.RoomHistoryMsgItem
import com.melnotia.maimai.net.model.jce.ERelaType
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.net.model.jce.GamePKStartNotify
import com.melnotia.maimai.net.model.jce.GamePKSupportNotify
import com.melnotia.maimai.net.model.jce.HostTaskGuideNotify
import com.melnotia.maimai.net.model.jce.LuckyGift10Notify
import com.melnotia.maimai.net.model.jce.LuckyGift20Notify
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp
import com.melnotia.maimai.net.model.jce.RoomCustomMessageNotify
import com.melnotia.maimai.net.model.jce.RoomGoldExamNotify
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify
import com.melnotia.maimai.net.model.jce.RoomSwitchChatPermissionNotify
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.net.model.jce.UserInfo
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity
import com.melnotia.maimai.pk.PKManager
import com.melnotia.maimai.ui.widget.webview.HalfWebViewDialog
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.DigitStringUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.utils.roomManager.RoomRoleChecker
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import androidx.recyclerview.widget.RecyclerView

/**
 * Extends VoiceChatView, which supplies viewModel and addDisposable. Setup is done in the
 * overridden init, not in the constructors, and the layout comes from getLayoutId.
 */
class MessageView : VoiceChatView {

    companion object {
        private const val TAG = "MessageView"
    }

    /**
     * Created in init. Every use goes through ?., so calls made before init do nothing.
     */
    var chatAdapter: ChatAdapter? = null

    /**
     * Stays null until the end of _setup. onAddMessageInfo drops a message if this is still null
     * when its posted runnable runs.
     */
    var scrollHelper: BarrageScrollHelper? = null

    var layoutManager: LinearLayoutManager? = null

    /**
     * Set by addMsgFromRoomOwner for type-1 owner messages. The follow subscription in _setup
     * looks up its index so it can rebind that one row.
     */
    var focusMessage: MessageInfo? = null

    /**
     * This getter calls findViewById on every access, so it only works after the layout from
     * getLayoutId is inflated.
     */
    private val message_list: RecyclerView get() = findViewById(R.id.message_list)

    private val ll_barrage_newmessage: View get() = findViewById(R.id.ll_barrage_newmessage)



    /**
     * One-shot gate for history. It is cleared after the first non-empty batch is inserted, so
     * later batches are ignored for the life of this view.
     */
    private var isCanGetHistoryMsg = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Creates the adapter and a vertical LinearLayoutManager, binds them to the list, wires
     * listeners, then adds the tap-reporting touch listener.
     */
    override fun init() {
        chatAdapter = ChatAdapter()

        layoutManager = LinearLayoutManager(context)

        layoutManager?.run {
            orientation = LinearLayoutManager.VERTICAL
        }


        // The same instance is kept in layoutManager. onRoomSeatUserNotify reads it back through
        // message_list.layoutManager.
        message_list.layoutManager = layoutManager
        chatAdapter?.bindToRecyclerView(this.message_list)
        // Runs after binding because _setup gives message_list and chatAdapter to
        // BarrageScrollHelper and registers the adapter's listeners.
        _setup()

        // 点击（未滑动）聊天列表时上报互动
        var downX = 0f
        var downY = 0f
        val configuration = ViewConfiguration.get(context)
        // Movement of up to this many pixels between down and up still counts as a tap rather than
        // a scroll.
        val touchSlop = configuration.scaledTouchSlop
        message_list?.run {
            // The listener always returns false, so the RecyclerView still gets every event and
            // scrolling and child clicks keep working.
            setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = event.x
                            downY = event.y
                        }

                        MotionEvent.ACTION_UP -> {
                            // Example with touchSlop 8: down at (100,200) and up at (104,203) is a
                            // tap and is reported. Up at (100,260) is a drag and is ignored.
                            if (Math.abs(downX - event.x) <= touchSlop && Math.abs(downY - event.y) <= touchSlop) {
                                // When isFastClick with a 150 ms window returns true, the tap is
                                // dropped and nothing is reported.
                                if (ClickUtils.isFastClick(this@MessageView.message_list, 150L)) {
                                    return false
                                }

                                // The observer is empty, so the response is ignored. Only the
                                // subscription is kept so addDisposable can dispose it with the
                                // view.
                                val disposable = MaiMaiAgent.interactClick().subscribeWith(object :
                                    BaseObserver<HttpResponse<Any>>() {
                                })

                                addDisposable(disposable)
                            }
                        }
                    }
                    return false
                }
            })
        }
    }

    /**
     * Keeps only type-2 rows and drops everything else. Example: rows typed [1, 2, 8, 2] become
     * [2, 2], in their original order.
     */
    fun clearAllChatMsg() {
        if (chatAdapter == null) {
            return
        }
        val list = ArrayList<MessageInfo>()
        val data = chatAdapter?.data
        data?.forEach {
            if (it.type == 2) {
                list.add(it)
            }
        }

        chatAdapter?.setNewInstance(list)
    }

    /**
     * Empties the list completely, unlike clearAllChatMsg, which keeps type-2 rows.
     */
    fun clearChatMsg() {
        chatAdapter?.setNewInstance(null)
    }

    /**
     * Ignored for the room owner and for notifications about any other user. Otherwise it rebinds
     * the first visible type-1 row whose ChatSimpleInfo has type 2, so that row is redrawn for the
     * new seat state.
     */
    fun onRoomSeatUserNotify(notify: RoomSeatUserNotify) {
        if (RoomManager.isRoomOwner()) {
            return
        }

        val tInfo = notify.tInfo
        // 不是我
        if (tInfo == null || tInfo.lUid != UserSessionHelper.getUid2()) {
            return
        }

        val manager = message_list?.layoutManager as? LinearLayoutManager
        // Without a LinearLayoutManager both positions fall back to 0, so only position 0 is
        // checked.
        val fristPosition = manager?.findFirstVisibleItemPosition() ?: 0
        val lastPosition = manager?.findLastVisibleItemPosition() ?: 0


        for (i in fristPosition..lastPosition) {
            val item = chatAdapter?.getItem(i)
            if (item != null && item.type == 1) {
                val data = item.data as ChatSimpleInfo?
                if (data != null && data.type == 2) {
                    chatAdapter?.notifyItemChanged(i)
                    // Stops after the first match, so at most one row is rebound.
                    return
                }
            }
        }


    }

    /**
     * Rebinds every row. The delayed PK-start removal uses it because it does not track the
     * removed position.
     */
    fun notifyChatAdapter() {
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Only a toast for the current user. Nothing is added to the chat list.
     */
    open fun on(notify: LuckyGift10Notify) {
        if (notify.uid == UserSessionHelper.getUid2()) {
            BlankjToast.showShort(notify.message)
        }
    }

    /**
     * Adds a type-1 row whose ChatSimpleInfo has type 5. Tapping its other button posts
     * OpenGiftPanelEvent. The sender is attached only when userInfo is present.
     */
    open fun on(notify: LuckyGift20Notify) {
        val info = ChatSimpleInfo()
        if (notify.userInfo != null) {
            val userInfo = notify.userInfo.toRoomUserInfo()
            info.userInfo = userInfo
        }
        info.content = notify.message
        info.type = 5

        val messageInfo = MessageInfo()
        messageInfo.setData(1, info)
        onAddMessageInfo(messageInfo, true)
    }

    /**
     * The lock state picks both fields. A locked room gives styleType 4113 with the lock string,
     * and an unlocked room gives 4114 with the unlock string. The result is added as a type-5 row.
     */
    fun addRoomLockBarrageMsg(addMsg: ChatEvent.AddRoomLockBarrageMsg) {
        val lockTips = ResourceUtils.getString(R.string.room_owner_lock_room)
        val unLockTips = ResourceUtils.getString(R.string.room_owner_unlock_room)
        val oo = TextStyleInfo()
        oo.styleType =
            if (addMsg.room.isLocked) 4113 else 4114
        oo.content = if (addMsg.room.isLocked) lockTips else unLockTips


        val info = MessageInfo()
        info.setData(5, oo)
        onAddMessageInfo(info, true)

    }


    /**
     * Adds a type-10 row for the PK start and schedules its removal 15000 ms later.
     */
    fun onGamePKStartNotify(notify: GamePKStartNotify) {
        val info = ChatPKStartInfo()
        info.starter = notify.starter
        info.gameId = notify.gameId
        info.message = notify.message
        info.gameInfo = notify.gameInfo
        val messageInfo = MessageInfo()
        messageInfo.setData(10, info)
        onAddMessageInfo(messageInfo, true)

        // After the delay, searches type-10 rows for the same gameId and removes only the first
        // match. If the list was cleared in the meantime, nothing is removed.
        postDelayed(object : Runnable {
            override fun run() {
                // If the adapter or its data is null, the delayed task does nothing.
                val iterator = chatAdapter?.data?.iterator() ?: return
                while (iterator.hasNext()) {
                    val msg = iterator.next()
                    if (msg.type != 10) {
                        continue
                    }

                    val chatPKStartInfo = msg.data as ChatPKStartInfo?
                    if (chatPKStartInfo != null && chatPKStartInfo.gameId == notify.gameId) {
                        // Removing through the iterator changes the adapter's backing list while
                        // it is being walked, without indexing errors. A full refresh follows.
                        iterator.remove()
                        notifyChatAdapter()
                        break
                    }
                }
            }
        }, 15000)

    }

    /**
     * System type 3 keeps gameRoomId. Tapping this row's system button enters that room.
     */
    fun onGamePKSupportNotify(notify: GamePKSupportNotify) {
        val info = ChatSystemInfo()
        info.type = 3
        info.title = notify.title
        info.content = notify.content
        info.playerId = notify.playerId
        info.gameRoomId = notify.gameRoomId

        val messageInfo = MessageInfo()
        messageInfo.setData(2, info)
        onAddMessageInfo(messageInfo, true)
    }


    /**
     * The recordId and roomId kept here are used when the bubble is tapped, to fetch the airdrop's
     * current status.
     */
    fun onAirdropSendNotify(notify: AirdropSendNotify) {
        val sendInfo = ChatAirDropSendInfo()
        val info = MessageInfo()
        sendInfo.recordId = notify.recordId
        sendInfo.roomId = notify.roomId
        sendInfo.message = notify.message
        sendInfo.userInfo = notify.userInfo

        info.setData(11, sendInfo)
        onAddMessageInfo(info, true)
    }

    /**
     * Stored as a type-12 row. giftId is widened to Long, and recordId opens
     * AirdropDetailsActivity when the row is tapped.
     */
    fun onAirdropReceiveNotify(notify: AirdropReceiveNotify) {
        val receiveInfo = ChatAirDropReceiveInfo()
        val info = MessageInfo()
        receiveInfo.recordId = notify.recordId
        receiveInfo.roomId = notify.roomId
        receiveInfo.senderUser = notify.senderUser
        receiveInfo.drawUser = notify.drawUser
        receiveInfo.content = notify.content
        receiveInfo.title = notify.title
        receiveInfo.giftId = notify.giftId.toLong()
        info.setData(12, receiveInfo)
        onAddMessageInfo(info, true)
    }

    /**
     * Every insertion goes through View.post, so callers on background threads, such as
     * pleaseChatEvent on the io scheduler, hand the work to the UI thread, and rows are appended
     * in call order. Messages added during init still show, because the runnable runs after _setup
     * has created scrollHelper.
     */
    fun onAddMessageInfo(messageInfo: MessageInfo?, needScrollAnim: Boolean) {
        post(object : Runnable {
            override fun run() {
                if (scrollHelper != null) {
                    scrollHelper?.run {
                        addDataAndScroll(messageInfo, needScrollAnim)
                    }
                }
            }
        })
    }


    /**
     * Registers the tappable child views, the row-click dispatch, the avatar and @-mention
     * actions, the scroll helper and the follow-state refresh.
     */
    private fun _setup() {
        chatAdapter?.run {
            // Only these view ids trigger onItemChildClick. A new tappable element must be added
            // here as well as to the when-branches below.
            addChildClickViewIds(
                R.id.chat_item_content_text,
                R.id.iv_item_chat_pkstart_btn,
                R.id.iv_item_chat_simple_other,
                R.id.iv_item_chat_system_btn,
                R.id.chat_bubble_content_layout,
                R.id.chat_item_airdrop_rec_msg_layout
            )
        }

        chatAdapter?.run {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // The adapter returns the row at the tapped position. Each branch checks the
                    // row type and payload class itself.
                    val item = chatAdapter?.getItem(position)
                    when {
                        // This branch matches on the view id alone, without checking the row type.
                        // It runs for any row whose payload is a ChatSimpleInfo and then
                        // dispatches on that payload's own type.
                        view.id == R.id.iv_item_chat_simple_other -> {

                            if (item == null || item.data !is ChatSimpleInfo) {
                                return
                            }

                            val info = item.data as ChatSimpleInfo
                            when (info.type) {
                                // Type 1 follows the message's user through updateFollow. On
                                // success the follow subject emits true.
                                1 -> {
                                    info.userInfo?.run {
                                        FirstTimeTracker.trackFirstTime("Click_Room_FollowButton")
                                        updateFollow(lUid)
                                    }
                                }

                                // Type 2 puts the current user on the first empty seat.
                                2 -> {
                                    if (RoomManager.isOnMic()) {
                                        ToastUtils.show(R.string.room_alread_on_mic)
                                        // Rebinds the row so its button reflects that the user is
                                        // already seated.
                                        chatAdapter?.notifyItemChanged(position)
                                        return
                                    }

                                    val seatId = RoomManager.getEmptySeatIndex()
                                    // A value of -1 or below is taken to mean no empty seat.
                                    if (seatId <= -1) {
                                        ToastUtils.show(R.string.room_please_wait_is_full)
                                        return
                                    }

                                    // Sends the current uid as both uid arguments, along with the
                                    // chosen seat index and 1. On success the seat views are
                                    // refreshed.
                                    MaiMaiAgent
                                        .roomSeatMemberUpdate(
                                            UserSessionHelper.getUid2(),
                                            UserSessionHelper.getUid2(),
                                            seatId,
                                            1
                                        )
                                        .subscribe(object :
                                            BaseObserver<HttpResponse<OnRoomSeatRsp?>?>() {
                                            override fun onSuccess(data: HttpResponse<OnRoomSeatRsp?>?) {
                                                Logger.withTag("MaiMaiAgent")
                                                    .log("/room/seat/member/update %s", data)
                                                SeatRefresher.refresh(true)
                                            }

                                            override fun onFailure(e: BaseException) {
                                                // A local toast is shown only when showServerMsg()
                                                // returns false.
                                                if (!e.showServerMsg()) {
                                                    ToastUtils.show(e.message)
                                                }
                                            }
                                        })
                                }

                                3 -> {
                                    // Type 3 asks the viewModel to show the input box.
                                    // pleaseChatEvent adds rows of this type.
                                    val subject = viewModel?.isShowInput
                                    subject?.onNext(true)

                                }
                                // Type 4 opens a half-screen web dialog with the user's lUid
                                // formatted into the hostTaskDialog URL template.
                                4 -> {
                                    val context =
                                        ContextUtils.findActivity(this@MessageView.context)
                                    // Stops if either the activity or the user is null, because
                                    // both are needed to build and show the dialog.
                                    if(null==context || null==info.userInfo) return
                                    HalfWebViewDialog.show(
                                        (context as FragmentActivity).supportFragmentManager,
                                        String.format(
                                            UrlConfig.URL.hostTaskDialog,
                                            info.userInfo?.lUid.toString()
                                        )
                                    )
                                }
                                // Type 5 opens the gift panel with no target user or preset gift.
                                5 -> {
                                    RxBus.post(GiftEvent.OpenGiftPanelEvent())
                                }
                                6 -> {
                                    LudoComponentUtils.openLudo()
                                }
                                else -> {

                                }
                            }
                        }
                        // Type-8 rows with a ChatImageInfo open ImageViewActivity, passing the
                        // image URL under the "imgUrl" extra.
                        item != null && item.type == 8 && view.id == R.id.chat_item_content_text -> {
                            if (item.data is ChatImageInfo) {
                                val imageInfo = item.data as ChatImageInfo
                                val intent = Intent(this@MessageView.context, ImageViewActivity::class.java)
                                intent.putExtra("imgUrl", imageInfo.imageUrl)
                                this@MessageView.context.startActivity(intent)
                                // The fade transition is applied only when the view's context is
                                // an Activity itself.
                                if (this@MessageView.context is Activity) {
                                    (this@MessageView.context as Activity)
                                        .overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                }
                            }
                        }
                        // Type-2 rows carrying a ChatSystemInfo dispatch on that payload's type.
                        item != null && item.type == 2 && view.id == R.id.iv_item_chat_system_btn -> {

                            if (item.data is ChatSystemInfo) {
                                val info = item.data as ChatSystemInfo
                                when {
                                    // Welcome greeting: clickNum is incremented and the row
                                    // rebound before the request is sent, so the new count shows
                                    // even if the request fails.
                                    info.type == 2 -> {
                                        FirstTimeTracker.trackFirstTime("Click_Welcome")
                                        info.clickNum++
                                        chatAdapter?.run {
                                            notifyItemChanged(
                                                position
                                            )
                                        }
                                        MaiMaiAgent
                                            .roomWelcomeMsg(info.uid)
                                            .subscribe(object :
                                                BaseObserver<HttpResponse<Any?>?>() {
                                            override fun onSuccess(data: HttpResponse<Any?>?) {
                                            }

                                            override fun onFailure(e: BaseException) {
                                                if (!e.showServerMsg()) {
                                                    ToastUtils.show(e.message)
                                                }
                                            }
                                        })
                                    }

                                    // Opens the room saved by onGamePKSupportNotify.
                                    info.type == 3 -> {
                                        val gameRoomId = info.gameRoomId
                                        ChatRoomNavigator.enterRoom(
                                            ContextUtils.findActivity(this@MessageView.context) as FragmentActivity,
                                            gameRoomId
                                        )
                                    }

                                    // A blank or null toUrl does nothing.
                                    info.type == 4 -> {
                                        if (!TextUtils.isEmpty(info.toUrl)) {
                                            val context =
                                                ContextUtils.findActivity(this@MessageView.context)
                                            context?.let {
                                                HalfWebViewDialog.show(
                                                    (context as FragmentActivity).supportFragmentManager,
                                                    info.toUrl,
                                                    true
                                                )
                                            }

                                        }
                                    }

                                    info.type == 5 -> {
                                        val context =
                                            ContextUtils.findActivity(this@MessageView.context)
                                        // jumpWebType 1 opens a half-screen web dialog, 2 opens a
                                        // full web activity, and any other value does nothing.
                                        if (info.jumpWebType == 1) {
                                            HalfWebViewDialog.show(
                                                (context as FragmentActivity?)?.supportFragmentManager,
                                                info.toUrl
                                            )
                                        } else if (info.jumpWebType == 2) {
                                            LaunchRouter.startWebActivity(
                                                context as FragmentActivity?,
                                                "",
                                                info.toUrl,
                                                null
                                            )
                                        }
                                    }
                                    // Opens the gift panel aimed at the message's uid. Only lUid
                                    // is filled in the target RoomUserInfo.
                                    info.type == 6 -> {
                                        val customEvent = GiftEvent.OpenGiftPanelEvent()
                                        val targetUser = RoomUserInfo()
                                        targetUser.lUid = info.uid
                                        customEvent.targetUser = targetUser
                                        RxBus.post(customEvent)
                                    }
                                    // Opens the gift panel with the message's giftId preselected.
                                    info.type == 7 -> {
                                        val customEvent = GiftEvent.OpenGiftPanelEvent()
                                        customEvent.giftId = info.giftId
                                        RxBus.post(customEvent)
                                    }
                                    info.type == 8 -> {
                                        LudoComponentUtils.openLudo()
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }

                        // Accepting a PK: pkGameInfo is filled only if it is still null, while
                        // newPkGameInfo is overwritten on every tap. campCode comes from bravoCamp
                        // when present, and then the gameId goes to the acceptPk subject.
                        item != null && item.type == 10 && view.id == R.id.iv_item_chat_pkstart_btn -> {
                            if (item.data !is ChatPKStartInfo) {
                                return
                            }

                            val info = item.data as ChatPKStartInfo
                            val gameInfo = info.gameInfo
                            if (PKManager.getInstance().pkGameInfo == null) {
                                PKManager.getInstance().pkGameInfo = gameInfo
                            }

                            PKManager.getInstance().newPkGameInfo = gameInfo

                            if (gameInfo.bravoCamp != null) {
                                PKManager.getInstance().campCode = gameInfo.bravoCamp.campCode
                            }


                            val subject = viewModel?.acceptPk
                            val chatPKStartInfo = item.data as ChatPKStartInfo
                            subject?.onNext(chatPKStartInfo.gameId)
                        }

                        // Airdrop-send rows fetch the record's current status before deciding
                        // whether to show the claim dialog.
                        item != null && item.type == 11 && R.id.chat_bubble_content_layout == view.id -> {

                            val sendInfo = item.data as ChatAirDropSendInfo
                            val disposable = AirdropRepository.getAirdropInfo(
                                sendInfo.recordId,
                                sendInfo.roomId
                            )
                                .subscribeWith(object :
                                    BaseObserver<HttpResponse<AirdropDetailsModel?>>() {
                                    override fun onSuccess(data: HttpResponse<AirdropDetailsModel?>) {
                                        // A response without a body does nothing, not even a
                                        // toast.
                                        if (data.data == null) return


                                        val body = data.data
                                        // Status 0 shows the queuing toast, 2 the already-taken
                                        // toast and 3 the expired toast. If none of these apply
                                        // and the user has already drawn, it toasts that. Example:
                                        // status 1 with isHasDraw false reaches the details
                                        // dialog.
                                        if (body!!.status == 0) {
                                            ToastUtils.show(ResourceUtils.getString(R.string.air_drop_queuing))
                                            return
                                        }

                                        if (body.status == 2) {
                                            ToastUtils.show(ResourceUtils.getString(R.string.air_drop_been))
                                            // The manager is reset only when it is tracking this
                                            // same record. Other airdrops it holds are left alone.
                                            if (sendInfo.recordId == AirDropManager.getInstance().recordId) {
                                                AirDropManager.getInstance().reset(false)
                                            }
                                            return
                                        }


                                        if (body.status == 3) {
                                            if (sendInfo.recordId == AirDropManager.getInstance().recordId) {
                                                AirDropManager.getInstance().reset(false)
                                            }
                                            ToastUtils.show(ResourceUtils.getString(R.string.air_drop_expired))
                                            return
                                        }


                                        if (body.isHasDraw) {
                                            ToastUtils.show(ResourceUtils.getString(R.string.air_drop_received))
                                            return
                                        }


                                        val dialog = AirDropDetailsDialog(
                                            body,
                                            sendInfo.recordId,
                                            RoomManager.getRoomId()
                                        )
                                        // showAllowingStateLoss lets the dialog appear even if the
                                        // activity's state was already saved when the response
                                        // arrived.
                                        dialog.showAllowingStateLoss(
                                            (this@MessageView.context as BaseActivity).supportFragmentManager,
                                            "AirDropDetailsDialog"
                                        )
                                    }

                                    override fun onFailure(e: BaseException) {
                                        ToastUtils.show(R.string.failed)
                                    }
                                })

                            addDisposable(disposable)
                        }

                        // Airdrop-receive rows open the details activity for their recordId.
                        item != null && item.type == 12 && R.id.chat_item_airdrop_rec_msg_layout == view.id -> {

                            val receiveInfo = item.data as ChatAirDropReceiveInfo
                            val intent =
                                AirdropDetailsActivity.newIntent(this@MessageView.context, receiveInfo.recordId)
                            (this@MessageView.context as FragmentActivity).startActivity(intent)
                        }
                    }
                }
            })
        }



        // Avatar taps open the user dialog. Taps on @ insert a mention into the input.
        chatAdapter?.setOnUserActionListener(object : ChatAdapter.OnUserActionListener {
            override fun onAvatarClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int,
                info: RoomUserInfo
            ) {
                val context = ContextUtils.findActivity(view.context)
                if (context is FragmentActivity) {
                    // Opens the dialog only when the hosting activity is a FragmentActivity.
                    AppRouter.openRoomUserDialog(context, info.lUid)
                }
            }

            override fun onAtUser(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                i: Int,
                info: RoomUserInfo
            ) {
                // Users cannot @-mention themselves.
                if (info.lUid == UserSessionHelper.getUid2()) {
                    return
                }

                // Example: nickname "Ann" gives "@Ann ", with the trailing space separating the
                // text typed after it.
                val sb = StringBuilder()
                sb.append("@")
                sb.append(info.sNickName)
                sb.append(" ")

                val atTextSubject = viewModel?.showInputWithString
                atTextSubject?.onNext(sb.toString())


            }
        })



        // Created last, after the adapter is fully wired. Until this line, onAddMessageInfo drops
        // its messages.
        scrollHelper = BarrageScrollHelper(message_list, chatAdapter, ll_barrage_newmessage)

        // When follow emits true, only the focusMessage row is rebound. indexOf gives -1 when
        // focusMessage is null or no longer in the list, and then nothing is refreshed.
        val roomChat = viewModel?.follow
        roomChat?.subscribe(object : Consumer<Boolean> {
            override fun accept(isFollowed: Boolean) {
                if (isFollowed) {
                    // 关注状态变化后刷新关注消息
                    val index = chatAdapter?.data?.indexOf(focusMessage)
                    if (index != null && index >= 0) {
                        chatAdapter?.notifyItemChanged(index)
                    }
                }

            }
        })
    }


    // 关注用户
    fun updateFollow(uid: Long) {
        // Builds an add-only relation update: one uid to add and an empty delete list, sent under
        // the attention relation type.
        val deleteList = ArrayList<Long>()
        val addList = ArrayList<Long>()
        addList.add(uid)


        val roomRelationUpdate = MaiMaiAgent.userRelationUpdate(
            UserSessionHelper.getUid2(),
            ERelaType.ERelaAttention.value(),
            addList,
            deleteList
        )

        val disposable = roomRelationUpdate
            .subscribeWith(object : BaseObserver<HttpResponse<EditRelaListRsp?>?>() {
                override fun onSuccess(response: HttpResponse<EditRelaListRsp?>?) {
                    if (response != null && response.data != null) {
                        val type = response.data?.eType
                        // The attention relation is recorded only when the response has data.
                        RoomManager.updateRelation(ERelaType.ERelaAttention.value())
                    }

                    // Emits true on any success, even without data. This makes the subscription in
                    // _setup rebind the focusMessage row.
                    val subject = viewModel?.follow
                    subject?.onNext(true)
                }

                override fun onFailure(e: BaseException?) {
                    // Error code 204 shows the blacklist message and 205 the privacy-setting
                    // message. Any other error shows the server message, or the generic failure
                    // text when showServerMsg() returns false.
                    if (e != null && e.getmErrCode() == 204) {
                        ToastUtils.show(R.string.you_are_in_black)
                    } else if (e != null && e.getmErrCode() == 205) {
                        ToastUtils.show(R.string.private_setting)
                    } else {
                        val showServerMsg = e?.showServerMsg()
                        if (!showServerMsg!!) {
                            ToastUtils.show(R.string.failed)
                        }
                    }
                }
            })

        addDisposable(disposable)
    }

    /**
     * Needs both the room owner's info and the user. If either is missing nothing is added. The
     * text fills the template with the user's nick and the owner's nickname.
     */
    fun addWhoFocusRoomOwnerMsg(userInfo: UserInfo?) {
        val roomOwnerInfo = RoomManager.getOwnerInfo()
        if (roomOwnerInfo == null || userInfo == null) {
            return
        }

        val simpleInfo = ChatSimpleInfo()
        simpleInfo.userInfo = RoomUserInfo(userInfo)
        simpleInfo.content =
            ResourceUtils.getString(R.string.room_who_focus_who, userInfo.sNick, roomOwnerInfo.sNickName)


        val message = MessageInfo()
        message.setData(1, simpleInfo)
        onAddMessageInfo(message, true)

    }

    /**
     * The owner lookup runs in a posted runnable on the UI thread. onAddMessageInfo then posts
     * again, so the row appears one loop pass later.
     */
    fun addMsgFromRoomOwner(charSequence: String, chatInfoType: Int) {
        post(object : Runnable {
            override fun run() {
                val roomOwnerInfo = RoomManager.getOwnerInfo()
                if (roomOwnerInfo == null) {
                    return
                }

                val simpleInfo = ChatSimpleInfo()
                simpleInfo.userInfo = roomOwnerInfo
                simpleInfo.content = charSequence
                simpleInfo.type = chatInfoType

                val message = MessageInfo()
                message.setData(1, simpleInfo)
                onAddMessageInfo(message, true)

                // Only type-1 messages are remembered as focusMessage, so a later follow success
                // refreshes them.
                if (1 == simpleInfo.type) {
                    focusMessage = message
                }
            }

        })
    }


    /**
     * Shows the owner's "please chat" prompt at most once per day for each room and user. The room
     * owner never gets it.
     */
    fun pleaseChatEvent() {
        if (RoomManager.isRoomOwner()) return
        // Both subscription and observation are on io, so the database read and write in onSuccess
        // stay off the UI thread.
        val disposable = MaiMaiAgent.getRoomChatStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeWith(object : BaseObserver<HttpResponse<RoomChatStatus>>() {

                override fun onSuccess(httpResponse: HttpResponse<RoomChatStatus>) {
                    // A disabled value of 1 stops here. A response without data still goes on to
                    // the daily check.
                    if (httpResponse.data != null && httpResponse.data?.disabled == 1) {
                        return
                    }


                    val userChatInRoom: UserChatInRoom? =
                        RoomGuideDataBase.getInstance(this@MessageView.context).chatInRoomDao().findChatRecord(
                            RoomManager.getRoomId(),
                            UserSessionHelper.getUid2()
                        )
                    // Example: a record whose chatTime is yesterday, or no record, adds the prompt
                    // and stores today's time. A record from today does nothing.
                    if (userChatInRoom == null || !DateUtils.isToday(userChatInRoom.chatTime)) {
                        val quizMasterNickName: String =
                            ResourceUtils.getString(R.string.room_thanks_please_chat)
                        // Type 3 makes this row's button open the input box, through the type-3
                        // branch in _setup.
                        addMsgFromRoomOwner(
                            quizMasterNickName,
                            3
                        )
                        // Reuses the found record or makes a new one, fills uid, roomId and the
                        // current time, then hands it to insertChatRecord.
                        val chatInRoom: UserChatInRoom = userChatInRoom ?: UserChatInRoom()
                        chatInRoom.uid = UserSessionHelper.getUid2()
                        chatInRoom.roomId = RoomManager.getRoomId()
                        chatInRoom.chatTime = System.currentTimeMillis();
                        RoomGuideDataBase.getInstance(this@MessageView.context).chatInRoomDao()
                            .insertChatRecord(chatInRoom)
                    }
                }


                override fun onFailure(e: BaseException) {
                    e.printStackTrace()
                }


            })


        addDisposable(disposable)
    }

    /**
     * Builds a type-1 row from the notify's user fields. Type 4 makes its button open the host
     * task dialog for this uid.
     */
    fun onHostTaskGuideNotify(guidNotify: HostTaskGuideNotify) {
        val info = ChatSimpleInfo()
        val userInfo = RoomUserInfo()
        userInfo.lUid = guidNotify.userInfo.uid
        userInfo.sNickName = guidNotify.userInfo.nickname
        userInfo.sAvatar = guidNotify.userInfo.avatar
        userInfo.displayTitles = guidNotify.userInfo.displayTitles
        userInfo.chatBubbleId = guidNotify.userInfo.chatBubbleId
        info.userInfo = userInfo
        info.content = guidNotify.message
        //主持房玩任务
        info.type = 4

        val message = MessageInfo()
        message.setData(1, info)
        onAddMessageInfo(message, true)


    }

    /**
     * System type 4 with toUrl: tapping its button opens the URL in a half-screen web dialog when
     * toUrl is not blank.
     */
    fun onGoldExamNotify(goldExamNotify: RoomGoldExamNotify) {
        val info = ChatSystemInfo()
        info.title = (goldExamNotify.title)
        info.content = goldExamNotify.content
        info.type = 4
        info.toUrl = goldExamNotify.toUrl

        val message = MessageInfo()
        message.setData(2, info)
        onAddMessageInfo(message, true)
    }


    /**
     * Any missing user fields fall back to 0 for uid and chatBubbleId and to null for the strings.
     * info.type is left at ChatSimpleInfo's default.
     */
    fun onCustomMessage(messageNotify: RoomCustomMessageNotify) {

        val info = ChatSimpleInfo()
        val userInfo = RoomUserInfo()
        userInfo.lUid = messageNotify.userInfo?.uid ?: 0L
        userInfo.sNickName = messageNotify.userInfo?.nickname
        userInfo.sAvatar = messageNotify.userInfo?.avatar
        userInfo.displayTitles = messageNotify.userInfo?.displayTitles
        userInfo.chatBubbleId = messageNotify.userInfo?.chatBubbleId ?: 0L
        info.userInfo = userInfo
        info.content = (messageNotify.message)


        val message = MessageInfo()
        message.setData(1, info)
        onAddMessageInfo(message, true)
    }


    /**
     * ChatSystemInfo.type is not set, so the row uses that class's default type.
     */
    fun onSwitchChatPermission(permissionNotify: RoomSwitchChatPermissionNotify) {

        val info = ChatSystemInfo()
        info.title = (permissionNotify.title)
        info.content = permissionNotify.content

        val message = MessageInfo()
        message.setData(2, info)
        onAddMessageInfo(message, true)
    }

    // 欢迎语
    fun setupDefaultRoomChatMsg() {
        // The global flag is set before inserting, so handleInitChatMsgNormalRoom will not call
        // this again while the flag stays true, even from another MessageView.
        AppGlobals.defaultChatMsgShown = true
        val info = ChatSystemInfo()
        info.type = 0
        info.content = ResourceUtils.getString(R.string.room_welcome_info)
        val message = MessageInfo()
        message.setData(2, info)
        onAddMessageInfo(message, true)


        // 内容为空时不插入
        if (DigitStringUtils.isEmpty(RoomRoleChecker.getRoleListText())) {
            return
        }
        // A second system row of type 1 lists the room roles. It is added only when that text is
        // non-empty.
        val systemInfo = ChatSystemInfo()
        systemInfo.type = 1
        systemInfo.content = (RoomRoleChecker.getRoleListText())

        val message2 = MessageInfo()
        message2.setData(2, systemInfo)
        onAddMessageInfo(message2, true)

    }

    /**
     * This layout must contain message_list and ll_barrage_newmessage, which both getters look up
     * by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.voicechat_message
    }

    /**
     * Adds a type-4 row with the operator and a count from getEmotionCount. Nothing is added for
     * null inputs, a null operator or a count of zero or less.
     */
    fun handleEmotionChat(event: GiftEvent.OnSeatEmotionResultEvent?, expression: SeatExpression?) {
        if (event == null || expression == null) return
        val result = event.result
        if (result?.tOPerator == null) return
        val msgCount = ChatMessageConverter.getEmotionCount(result)
        if (msgCount <= 0) return
        val info = UserCountInfo()
        info.userInfo = result.tOPerator
        info.count = msgCount
        val messageInfo = MessageInfo()
        messageInfo.setData(4, info)
        onAddMessageInfo(messageInfo, true)
    }

    /**
     * Requests history for the room. On success the rows go through updateHistoryChatMsg. Failures
     * are ignored, so the default welcome is not triggered from this path.
     */
    fun getHistoryChatMsg(roomId: Long) {
        val disposable =
            MaiMaiAgent.getRoomHistoryChatMsg(roomId, true)
                .subscribeWith(object : BaseObserver<HttpResponse<List<RoomHistoryMsgItem>>>() {
                    override fun onSuccess(httpResponse: HttpResponse<List<RoomHistoryMsgItem>>) {
                        updateHistoryChatMsg(httpResponse.data)
                    }

                    override fun onFailure(httpException: BaseException) = Unit

                })

        addDisposable(disposable)
    }

    /**
     * Converts and appends the history rows, skipping null items and items the converter returns
     * as null. Only the last item is added with scroll animation. Example: size 3 gives flags
     * false, false, true.
     */
    fun updateHistoryChatMsg(historyMsgEntry: List<RoomHistoryMsgItem?>?) {
        if (historyMsgEntry != null && !historyMsgEntry.isEmpty() && isCanGetHistoryMsg) {
            val size = historyMsgEntry.size
            for (i in 0 until size) {
                val msgItem = historyMsgEntry[i]
                if (msgItem != null) {
                    val info = ChatMessageConverter.convert(msgItem)
                    if (info != null) {
                        onAddMessageInfo(info, i == size - 1)
                    }
                }
            }
            // The gate is cleared only after a non-empty batch, so an empty or null list leaves
            // history open for a later call.
            isCanGetHistoryMsg = false
        }
        // Runs even when the history is skipped, so the default welcome can still appear once.
        handleInitChatMsgNormalRoom()
    }


    /**
     * Adds the default welcome rows only while the global flag is false. setupDefaultRoomChatMsg
     * sets the flag, so it happens once.
     */
    private fun handleInitChatMsgNormalRoom() { // 普通房逻辑
        if (!AppGlobals.defaultChatMsgShown) {
            setupDefaultRoomChatMsg()
            return
        }
    }

}
