/*
 * A dialog shows the room profile card of one user and lets the viewer act on that user and their
 * seat. The companion show() puts the target uid in the arguments. onActivityCreated binds the
 * views, resolves the seat and fetches the card, and only after a successful fetch do initData and
 * initListener run, in that order. initData fills the profile and builds the two function adapters
 * from the viewer's permission flags and the seat state. initListener then wires the clicks, and
 * each seat or kick request dismisses the dialog once the server accepts it.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.components.RegimentComponentUtils
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ClickUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.gifs.GiftEvents
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.chatroom.RoomInterface
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.module.user.UserSkillFragment
import com.melnotia.maimai.module.user.UserZoneActivity
import com.melnotia.maimai.net.NetUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.ERelaType
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp
import com.melnotia.maimai.net.model.jce.RoomCardUserInfo
import com.melnotia.maimai.net.model.jce.RoomSeatInfo
import com.melnotia.maimai.net.model.jce.SetRoomSeatMusicRsp
import com.melnotia.maimai.net.model.jce.SetRoomSeatRsp
import com.melnotia.maimai.oversea.ui.ReportActivity
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.FansGroupMedalView
import com.melnotia.maimai.ui.widget.UserSexAge
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.AppState
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.utils.roomManager.RoomPermissionUtils
import java.util.ArrayList
import java.util.Date

/**
 * Bottom-positioned profile card whose content and actions depend on the card fetched for the uid
 * argument.
 */
class RoomUserInfoDialog : BaseDialog() {

    /**
     * Stays null until the card request succeeds; every listener that dereferences it with !! is
     * only installed after it is set.
     */
    private var cardUserInfo: RoomCardUserInfo? = null

    /**
     * Seat of the viewed user. A null value counts as an empty seat in isSeatEmpty, and the
     * seat-state actions return early without a request.
     */
    private var seatInfo: RoomSeatInfo? = null

    /**
     * Set from whether the viewed uid, not the current user, is staff; when true the music and
     * seat-management entries are left out.
     */
    private var isMeAdmin = false

    /**
     * Whether the current session uid is staff, read once in onCreate.
     */
    private var isMeReceptionist = false

    private var isMeRoomOwner = false

    /**
     * Holds RoomManager.isManager(), read once in onCreate; it feeds isMeManager with the other
     * two flags.
     */
    private var isSeatRoomOwner = false


    private var contentLayout: PowerFrameLayout? = null
    private var profileIv: ImageView? = null
    private var profileBgColorView: PowerFrameLayout? = null
    private var wealthLayout: PowerFrameLayout? = null
    private var charmLevelTv: TextView? = null
    private var wealthLevelTv: TextView? = null
    private var wealthIconIv: ImageView? = null
    private var charmLayout: PowerFrameLayout? = null
    private var charmIconIv: ImageView? = null

    private var metalRcv: RecyclerView? = null
    private var metalNumberTv: TextView? = null
    private var fansMedalView: FansGroupMedalView? = null

    private var avatarIv: ImageView? = null
    private var idTv: TextView? = null
    private var nickNameTv: TextView? = null
    private var sexAgeView: UserSexAge? = null
    private var reportBtn: ImageView? = null
    private var familyTv: TextView? = null
    private var familyNameTv: TextView? = null
    private var familyIconIv: ImageView? = null

    private var textRecyclerView: RecyclerView? = null
    private var iconRecyclerView: RecyclerView? = null
    /**
     * Adapter for the row of icon actions. It is created in initData, so setting its click
     * listener before then would do nothing.
     */
    private var iconAdapter: PTBaseAdapter<SeatFunction, BaseViewHolder>? = null
    /**
     * Adapter for the row of text seat-management actions, also created in initData and bound only
     * when the management list has entries.
     */
    private var textAdapter: PTBaseAdapter<SeatFunction, BaseViewHolder>? = null
    private var skillLayout: View? = null

    private var aristocracyBtn: ImageView? = null
    private var layoutFamily: View? = null


    /**
     * True when the current user is staff, room owner or manager; this selects the richer action
     * lists in initData. isMeAdmin takes no part in it.
     */
    private val isMeManager: Boolean
        get() = isMeReceptionist || isMeRoomOwner || isSeatRoomOwner

    /**
     * Empty when there is no seat or the fetched card has no positive uid; before the fetch, uid
     * falls back to 0, so the seat counts as empty.
     */
    private val isSeatEmpty: Boolean
        get() = seatInfo == null || (cardUserInfo?.uid ?: 0) < 1

    /**
     * eState 1 is read as locked; the lock and unlock actions write 1 and 0 to that same field.
     */
    private val isSeatLock: Boolean
        get() = seatInfo != null && seatInfo!!.eState == 1

    /**
     * eMusic 0 is read as music closed, matching the 1 and 0 sent by the music actions.
     */
    private val isSeatMusicClose: Boolean
        get() = seatInfo != null && seatInfo!!.eMusic == 0

    /**
     * eMIC 1 is read as muted, matching the 1 and 0 sent by the mute and unmute actions.
     */
    private val isMicMute: Boolean
        get() = seatInfo != null && seatInfo!!.eMIC == 1


    /**
     * Fixed width of 361dp, converted to pixels for the current screen density.
     */
    override fun getWidth(): Int {
        return ResourceUtils.dpToPx(361f)
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Zero dim leaves the room behind the dialog fully visible.
        params?.dimAmount = 0f
        // Uses the bottom-show window animation style.
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_userinfo
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    /**
     * The three viewer flags are read once here and are not refreshed while the dialog is open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isMeReceptionist = RoomPermissionUtils.isStaff(UserSession.getUid())
        isMeRoomOwner =
            RoomManager.isRoomOwner()
        isSeatRoomOwner =
            RoomManager.isManager()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are bound before the argument check, so they exist even if the dialog returns
        // early with no uid.
        initView()
        // With no uid argument nothing is fetched, and the dialog stays empty without listeners.
        if (arguments == null || !arguments!!.containsKey(KEY_UID)) return
        val uid = arguments?.getLong(KEY_UID)!!
        isMeAdmin = RoomPermissionUtils.isStaff(uid)
        // A staff target gets a RoomSeatInfo built from -1 and zeros instead of a room lookup, so
        // seatInfo is never null for staff.
        seatInfo = if (isMeAdmin) {
            RoomSeatInfo(-1, 0, 0, 0, 0)
        } else {
            RoomManager.getSeatInfo(uid)
        }

        // The subscription is registered through addObserver, which ties its lifetime to the
        // dialog.
        addObserver(MaiMaiAgent.getRoomCardUserInfo(uid)
            .subscribeWith(object : ResponseCallback<HttpResponse<RoomCardUserInfo>?>() {
                override fun onSuccess(t: HttpResponse<RoomCardUserInfo>?) {
                    // A response without data leaves the dialog unpopulated and without listeners,
                    // and no toast is shown.
                    if (t?.data != null) {

                        cardUserInfo = t.data
                        // initData must run before initListener because it creates iconAdapter and
                        // textAdapter, which initListener attaches click handlers to.
                        initData()
                        initListener()
                    }
                }

                override fun onFailure(exception: BaseException?) {
                    // The local toast is shown only when showServerMsg() returns false, so a
                    // failure never produces two messages.
                    if (exception != null && !exception.showServerMsg()) {
                        ToastUtils2.showToast(exception.message)
                    }
                }
            })
        )
    }

    private fun initView() {
        avatarIv = findViewById<ImageView>(R.id.iv_room_userinfo_avatar)
        nickNameTv = findViewById<TextView>(R.id.tv_room_userinfo_name)
        idTv = findViewById<TextView>(R.id.tv_room_userinfo_id)
        sexAgeView = findViewById<UserSexAge>(R.id.view_room_userinfo_sexage)
        reportBtn = findViewById<ImageView>(R.id.iv_room_userinfo_report)
        aristocracyBtn = findViewById<ImageView>(R.id.iv_room_userinfo_aristocracy)
        iconRecyclerView = findViewById<RecyclerView>(R.id.rcv_room_userinfo_icon)
        textRecyclerView = findViewById<RecyclerView>(R.id.rcv_room_userinfo_text)
        profileIv = findViewById<ImageView>(R.id.iv_room_userinfo_profile)
        contentLayout = findViewById<PowerFrameLayout?>(R.id.layout_room_userinfo)
        profileBgColorView = findViewById<PowerFrameLayout?>(R.id.bg_room_userinfo_profile_color)
        wealthLayout = findViewById<PowerFrameLayout?>(R.id.layout_room_userinfo_wealth)
        wealthIconIv = findViewById<ImageView?>(R.id.iv_room_userinfo_wealth_icon)
        wealthLevelTv = findViewById<TextView?>(R.id.tv_room_userinfo_wealth_level)
        charmLayout = findViewById<PowerFrameLayout?>(R.id.layout_room_userinfo_charm)
        charmIconIv = findViewById<ImageView?>(R.id.iv_room_userinfo_charm_icon)
        charmLevelTv = findViewById<TextView?>(R.id.tv_room_userinfo_charm_level)
        metalNumberTv = findViewById<TextView?>(R.id.tv_room_userinfo_metal_number)
        metalRcv = findViewById<RecyclerView?>(R.id.rcv_room_userinfo_metal)
        layoutFamily = findViewById(R.id.layout_family)
        familyTv = findViewById<TextView?>(R.id.tv_family)
        familyNameTv = findViewById(R.id.tv_family_name)
        familyIconIv = findViewById<ImageView?>(R.id.iv_family_icon)
        fansMedalView = findViewById<FansGroupMedalView?>(R.id.view_fansmedal)
        skillLayout = findViewById(R.id.layout_skill)
    }

    private fun initListener() {
        val emptyView = findViewById<View>(R.id.view_room_userinfo_top_empty)
        // Tapping the transparent area above the card closes the dialog.
        emptyView?.let { emptyView.setOnClickListener { dismissAllowingStateLoss() } }

        reportBtn?.setOnClickListener {
            // Taps on the report button within 1000 ms of the last one are ignored, which stops
            // duplicate report screens.
            if (ClickUtils.isFastClick(it, 1000L)) return@setOnClickListener
            ReportActivity.navToReport(
                mActivity,
                2,
                cardUserInfo!!.uid
            )
            dismissAllowingStateLoss()
        }

        aristocracyBtn?.setOnClickListener {
            // The uid string fills the format placeholder in the aristocracy page URL.
            val dispatchUrl =
                String.format(UrlConfig.userAristocracy, cardUserInfo?.uid?.toString())
            LaunchHelper.openWebView(activity as Activity?, "", dispatchUrl, null)
        }

        avatarIv?.setOnClickListener {
            val intent = Intent(mActivity, UserZoneActivity::class.java)
            // The user zone screen receives the target uid under the USER_ZONE_UID extra, and the
            // dialog closes afterwards.
            intent.putExtra("USER_ZONE_UID", cardUserInfo!!.uid)
            LaunchHelper.openActivity(mActivity, intent, null)
            dismissAllowingStateLoss()
        }

        // The badge page URL is badgeUrl, a slash and the uid.
        findViewById<View>(R.id.layout_room_userinfo_medals)?.setOnClickListener {
            LaunchHelper.openWebView(
                activity as Activity?,
                ResourceUtils.getString(R.string.Badge),
                UrlConfig.badgeUrl + "/" + cardUserInfo?.uid,
                null
            )
        }

        layoutFamily?.setOnClickListener {
            val familyId = cardUserInfo?.family?.familyId ?: 0L
            // With no positive family id the tap does nothing, which matches initData hiding the
            // family name.
            if (familyId > 0) {
                val encodeId = cardUserInfo?.family?.familyId.toString()
                // The family id as a decimal string fills the format placeholder of the family
                // page URL.
                val dispatchUrl = String.format(
                  UrlConfig.userFamily, *arrayOf(encodeId)
                )
                LaunchHelper.openWebView(activity as Activity?, "", dispatchUrl, null)
            }
        }

        fansMedalView?.setOnClickListener {
            // A missing uid falls back to 0 when the regiment dialog is opened.
            RegimentComponentUtils.openRegimentDialog(context, cardUserInfo?.uid ?: 0)
        }

        //房间内功能
        iconAdapter?.setOnItemClickListener { _, _, position ->
            val function = iconAdapter?.getItem(position)
            // Type codes dispatch the icon row actions; a null item matches no branch and does
            // nothing.
            when (function?.type) {
                // Type 1 posts a ShowUserEvent with the converted user info, then closes.
                1 -> {
                    val roomUserInfo = cardUserInfo!!.toRoomUserInfo()
                    sendMessage(GiftEvents.ShowUserEvent(roomUserInfo))
                    dismissAllowingStateLoss()
                }
                // This is the only icon action that keeps the dialog open, because addFollow
                // redraws the icon in place.
                12 -> {
                    // Relations 2 and 3 count as followed here, so a click unfollows. Any other
                    // value sends a follow.
                    addFollow(!(cardUserInfo?.relation == 3 || cardUserInfo?.relation == 2))
                }
                // The chat callback always dismisses, and it also shows a retry toast when it
                // reports code 1000.
                2 -> {
                    UserZoneActivity.startChat(mActivity as BaseActivity, cardUserInfo!!.uid, "") { code, _ ->
                        if (code != null && code == 1000) {
                            ToastUtils.showShort(R.string.please_try_again)
                        }
                        dismissAllowingStateLoss()
                    }
                }
                3 -> {
                    // Type 3 posts RoomUserEvent only for a user with a seat, but it closes the
                    // dialog either way.
                    if (seatInfo != null) {
                        sendMessage(RoomInterface.RoomUserEvent(cardUserInfo!!.toRoomUserInfo()))
                    }
                    dismissAllowingStateLoss()
                }
                4 -> {
                    // Without a seat, types 4 and 5 return before any request and the dialog stays
                    // open.
                    val seatNum = seatInfo?.iId ?: return@setOnItemClickListener
                    // Type 4 sends music value 1 for the seat; type 5 below sends 0, which
                    // isSeatMusicClose reads as closed.
                    addObserver(
                        MaiMaiAgent.roomSeatMusicUpdate(
                            UserSession.getUid(),
                            RoomManager.getRoomId(),
                            seatNum,
                            1
                        )
                            .subscribeWith(object : ResponseCallback<HttpResponse<SetRoomSeatMusicRsp>?>() {
                                // seatInfo is not updated locally; the dialog closes instead, so a
                                // stale state is never shown.
                                override fun onSuccess(t: HttpResponse<SetRoomSeatMusicRsp>?) {
                                    dismissAllowingStateLoss()
                                }

                                override fun onFailure(exception: BaseException?) {
                                    if (exception != null && !exception.showServerMsg()) {
                                        ToastUtils2.showToast(exception.message)
                                    }
                                }
                            })
                    )
                }
                5 -> {
                    val seatNum = seatInfo?.iId ?: return@setOnItemClickListener
                    addObserver(
                        MaiMaiAgent.roomSeatMusicUpdate(
                            UserSession.getUid(),
                            RoomManager.getRoomId(),
                            seatNum,
                            0
                        )
                            .subscribeWith(object : ResponseCallback<HttpResponse<SetRoomSeatMusicRsp>?>() {
                                override fun onSuccess(t: HttpResponse<SetRoomSeatMusicRsp>?) {
                                    dismissAllowingStateLoss()
                                }

                                override fun onFailure(exception: BaseException?) {
                                    if (exception != null && !exception.showServerMsg()) {
                                        ToastUtils2.showToast(exception.message)
                                    }
                                }
                            })
                    )
                }
            }
        }
        //麦位上功能
        textAdapter?.setOnItemClickListener { _, _, position ->
            val function = textAdapter?.getItem(position)
            // Text row actions. Types 6 to 9 rewrite one seat field and resend the other field
            // unchanged.
            when (function?.type) {
                6 -> {
                    // Type 6 sets eState to 1, which isSeatLock reads as locked, and keeps the
                    // current eMIC.
                    val info = seatInfo ?: return@setOnItemClickListener
                    addObserver(
                        MaiMaiAgent.roomSeatStateUpdate(
                            UserSession.getUid(),
                            RoomManager.getRoomId(),
                            info.iId,
                            1,
                            info.eMIC,
                            0
                        )
                            .subscribeWith(object : ResponseCallback<HttpResponse<SetRoomSeatRsp>?>() {
                                override fun onSuccess(t: HttpResponse<SetRoomSeatRsp>?) {
                                    dismissAllowingStateLoss()
                                }

                                override fun onFailure(exception: BaseException?) {
                                    if (exception != null && !exception.showServerMsg()) {
                                        ToastUtils2.showToast(exception.message)
                                    }
                                }
                            })
                    )
                }
                // Type 7 sets eState to 0 (unlocked) and keeps eMIC.
                7 -> {
                    val info = seatInfo ?: return@setOnItemClickListener
                    addObserver(
                        MaiMaiAgent.roomSeatStateUpdate(
                            UserSession.getUid(),
                            RoomManager.getRoomId(),
                            info.iId,
                            0,
                            info.eMIC,
                            0
                        )
                            .subscribeWith(object : ResponseCallback<HttpResponse<SetRoomSeatRsp>?>() {
                                override fun onSuccess(t: HttpResponse<SetRoomSeatRsp>?) {
                                    dismissAllowingStateLoss()
                                }

                                override fun onFailure(exception: BaseException?) {
                                    if (exception != null && !exception.showServerMsg()) {
                                        ToastUtils2.showToast(exception.message)
                                    }
                                }
                            })
                    )
                }
                // Type 8 sets eMIC to 1, which isMicMute reads as muted, and keeps eState.
                8 -> {
                    val info = seatInfo ?: return@setOnItemClickListener
                    addObserver(
                        MaiMaiAgent.roomSeatStateUpdate(
                            UserSession.getUid(),
                            RoomManager.getRoomId(),
                            info.iId,
                            info.eState,
                            1,
                            0
                        )
                            .subscribeWith(object : ResponseCallback<HttpResponse<SetRoomSeatRsp>?>() {
                                override fun onSuccess(t: HttpResponse<SetRoomSeatRsp>?) {
                                    dismissAllowingStateLoss()
                                }

                                override fun onFailure(exception: BaseException?) {
                                    if (exception != null && !exception.showServerMsg()) {
                                        ToastUtils2.showToast(exception.message)
                                    }
                                }
                            })
                    )
                }
                // Type 9 sets eMIC to 0 (unmuted) and keeps eState.
                9 -> {
                    val info = seatInfo ?: return@setOnItemClickListener
                    addObserver(
                        MaiMaiAgent.roomSeatStateUpdate(
                            UserSession.getUid(),
                            RoomManager.getRoomId(),
                            info.iId,
                            info.eState,
                            0,
                            0
                        )
                            .subscribeWith(object : ResponseCallback<HttpResponse<SetRoomSeatRsp>?>() {
                                override fun onSuccess(t: HttpResponse<SetRoomSeatRsp>?) {
                                    dismissAllowingStateLoss()
                                }

                                override fun onFailure(exception: BaseException?) {
                                    if (exception != null && !exception.showServerMsg()) {
                                        ToastUtils2.showToast(exception.message)
                                    }
                                }
                            })
                    )
                }
                // Type 10 opens the user page through ChatRoomNavigator and closes at once,
                // without waiting for a server reply.
                10 -> {
                    ChatRoomNavigator.openUserPage(cardUserInfo!!.uid)
                    dismissAllowingStateLoss()
                }
                // Type 11 asks the server to remove the user from the current room, and closes
                // only on success.
                11 -> {
                    addObserver(
                        MaiMaiAgent.roomMemberKick(
                            UserSession.getUid(),
                            RoomManager.getRoomId(),
                            cardUserInfo!!.uid
                        )
                            .subscribeWith(object : ResponseCallback<HttpResponse<KickRoomUsrRsp>?>() {
                                override fun onSuccess(t: HttpResponse<KickRoomUsrRsp>?) {
                                    dismissAllowingStateLoss()
                                }

                                override fun onFailure(exception: BaseException?) {
                                    if (exception != null && !exception.showServerMsg()) {
                                        ToastUtils2.showToast(exception.message)
                                    }
                                }
                            })
                    )
                }
            }
        }
    }

    /**
     * Fills every profile view from cardUserInfo and builds the action lists. It is called only
     * after cardUserInfo is set from a successful response.
     */
    private fun initData() {


        cardUserInfo?.let {
            if (cardUserInfo?.officialHost == true) {
                aristocracyBtn?.visibility = View.VISIBLE
            }
        }


        // A missing family id counts as 0, so no family hides the name and sets the label to the
        // no-family text; familyTv is left as it is otherwise.
        if ((cardUserInfo?.family?.familyId ?: 0L) > 0) {
            familyNameTv?.visibility = View.VISIBLE
            familyNameTv?.text = cardUserInfo?.family?.name
        } else {
            familyNameTv?.visibility = View.GONE
            familyTv?.text = ResourceUtils.getString(R.string.no_family)
        }



        // The level icon is shown only for a family level above 0.
        if ((cardUserInfo?.family?.level ?: 0) > 0) {
            familyIconIv?.visibility = View.VISIBLE
            ImageLoader2.load(context,familyIconIv,cardUserInfo?.family?.levelIcon)
        } else {
            familyIconIv?.visibility = View.GONE
        }

        //粉丝团
        if (cardUserInfo?.fansGroupMedal!=null){
            fansMedalView?.visibility = View.VISIBLE
            fansMedalView?.setData(cardUserInfo?.fansGroupMedal)
            // With a fan medal present, the nickname is capped at 100dp so both fit on one line.
            nickNameTv?.maxWidth = ResourceUtils.dpToPx(100f)
        }


        ImageLoader2.loadAvatar(context,avatarIv, cardUserInfo?.avatar,R.drawable.ic_chat_room_user_avatar)
        nickNameTv?.text = cardUserInfo?.nickname
        idTv?.text = "ID：" + cardUserInfo?.kitoId
        // A four-character birthday is padded with four zeros before parsing, so a value of four
        // characters becomes eight.
        var birthDayString = cardUserInfo?.birthday.toString()
        if (birthDayString.length == 4) {
            birthDayString += "0000"
        }
        // Date.year is the year minus 1900 for both dates, so the offset cancels. Age is a
        // difference of calendar years only, ignoring month and day.
        val age: Int = Date().year - DateUtils.parse(birthDayString).year
        sexAgeView?.setSexAge(cardUserInfo?.gender ?: 0, age)
        ImageLoader2.load(mActivity as Activity?, wealthIconIv, cardUserInfo?.richIcon)
        wealthLevelTv?.text = "Lv." + cardUserInfo?.richLevel
        // The tinted background is applied only for a wealth level above 0; otherwise the layout
        // keeps its default background.
        if ((cardUserInfo?.richLevel ?: 0) > 0) {
            wealthLayout?.setBgColor(Color.parseColor("#FFF8E2"))
        }
        ImageLoader2.load(mActivity as Activity?, charmIconIv, cardUserInfo?.charmIcon)
        charmLevelTv?.text = "Lv." + cardUserInfo?.charmLevel
        if ((cardUserInfo?.charmLevel ?: 0) > 0) {
            charmLayout?.setBgColor(Color.parseColor("#FFECE2"))
        }
        // A null medal count is shown as "0".
        metalNumberTv?.text = ResourceUtils.getString(
            R.string.x_medals_activated,
            cardUserInfo?.medalNum?.toString() ?: "0"
        )
        // Medals scroll horizontally in one row, spaced by MedalItemDecoration.
        metalRcv?.layoutManager =
            LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        metalRcv?.addItemDecoration(MedalItemDecoration())
        MedalAdapter().apply {
            bindToRecyclerView(metalRcv)
            setNewInstance(cardUserInfo?.medalList)
        }

        // A custom profile image switches the name to white and the id to light grey, so the text
        // stays readable over it.
        if (!TextUtils.isEmpty(cardUserInfo?.profileIcon)) {
            nickNameTv?.setTextColor(Color.parseColor("#FFFFFF"))
            idTv?.setTextColor(Color.parseColor("#DBDBDB"))
            ImageLoader2.load(mActivity as Activity?, profileIv, cardUserInfo?.profileIcon)
            // The gradient is applied only when both colors are non-empty. Color.parseColor throws
            // on a string it cannot parse.
            if (!TextUtils.isEmpty(cardUserInfo?.profileStartColor) && !TextUtils.isEmpty(
                    cardUserInfo?.profileEndColor
                )
            ) {
                profileBgColorView?.setBgGradientColor(
                    intArrayOf(
                        Color.parseColor(cardUserInfo?.profileStartColor),
                        Color.parseColor(cardUserInfo?.profileEndColor)
                    )
                )
            }
        }

        // The host check ensures the fragment is attached before childFragmentManager is used.
        if (cardUserInfo?.officialHost == true && skillLayout != null && host != null) {
            skillLayout?.visibility = View.VISIBLE
            val fragment = UserSkillFragment()
            fragment.arguments =
                UserSkillFragment.getBundle(cardUserInfo?.uid ?: 0, cardUserInfo?.skills)
            val transaction = childFragmentManager.beginTransaction()
            // Replacing, rather than adding, leaves at most one skill fragment in the container.
            transaction.replace(skillLayout?.id ?: 0, fragment)
            // 提交事务
            transaction.commitAllowingStateLoss()
        }

        iconAdapter = object : PTBaseAdapter<SeatFunction, BaseViewHolder>(R.layout.item_dialog_userinfo_icon) {

            // The follow entry (type 12) picks its icon from the current relation, and the other
            // entries use their own iconId.
            override fun convert(holder: BaseViewHolder?, item: SeatFunction?) {
                super.convert(holder, item)
                val iconView = holder?.getViewOrNull<ImageView>(R.id.iv_item_icon)

                // Relation 2 or 3 gets the followed icon, using the same test as the click
                // handler, so the icon and the action stay in step.
                if (item?.type == 12) {
                    if (cardUserInfo?.relation == 3 || cardUserInfo?.relation == 2) {
                        iconView?.setImageResource(R.drawable.ic_room_have_focused)
                    } else {
                        iconView?.setImageResource(R.drawable.ic_chatroom_focus)
                    }
                } else {
                    // A null item falls back to resource id 0.
                    iconView?.setImageResource(item?.iconId ?: 0)
                }
            }
        }
        textAdapter = TextFunctionAdapter()
        // Both branches add Focus and Chat without condition, so the icon grid always has at least
        // two columns and never zero spans.
        if (isMeManager) {
            val iconList: MutableList<SeatFunction> = ArrayList()
            val textList: MutableList<SeatFunction> = ArrayList()
            // Gift and HeadWear need an occupied seat, so an empty seat leaves only Focus and
            // Chat.
            if (!isSeatEmpty) {
                iconList.add(SeatFunction.Gift)
            }
            iconList.add(SeatFunction.Focus)
            iconList.add(SeatFunction.Chat)
            if (!isSeatEmpty) {
                iconList.add(SeatFunction.HeadWear)
            }
            // Music control is offered only for a non-staff target with an occupied seat, and the
            // entry shown is the opposite of the current state.
            if (!isMeAdmin) {
                if (!isSeatEmpty) {
                    if (isSeatMusicClose) {
                        iconList.add(SeatFunction.MusicOpen)
                    } else {
                        iconList.add(SeatFunction.MusicClose)
                    }
                }
            }
            // The span count equals the item count, so every icon fits in one row; with an
            // occupied seat and music control that is 5 columns.
            iconRecyclerView?.layoutManager = GridLayoutManager(mActivity, iconList.size)
            iconAdapter?.bindToRecyclerView(iconRecyclerView)
            iconAdapter?.setNewInstance(iconList)
            // The management row is built only for a non-staff target on an occupied seat. It
            // always has 4 entries: remove, mute toggle, lock toggle and kick.
            if (!isMeAdmin) {
                if (!isSeatEmpty) {
                    textList.add(SeatFunction.SeatRemove)
                    if (isMicMute) {
                        textList.add(SeatFunction.MicUnMute)
                    } else {
                        textList.add(SeatFunction.MicMute)
                    }
                    // Each toggle offers the reverse of the current state; for a locked seat
                    // (eState 1) the row shows SeatUnLock.
                    if (isSeatLock) {
                        textList.add(SeatFunction.SeatUnLock)
                    } else {
                        textList.add(SeatFunction.SeatLock)
                    }
                    textList.add(SeatFunction.SeatKick)
                    textRecyclerView?.visibility = View.VISIBLE
                    // Like the icon grid, the span count equals the entry count, which puts all 4
                    // entries in one row.
                    textRecyclerView?.layoutManager = GridLayoutManager(mActivity, textList.size)
                    textAdapter?.bindToRecyclerView(textRecyclerView)
                    textAdapter?.setNewInstance(textList)
                }
            }
        } else {
            // Viewers without manager rights get the same Gift, Focus, Chat and HeadWear rules but
            // no music control and no text row.
            val iconList: MutableList<SeatFunction> = ArrayList()
            if (!isSeatEmpty) {
                iconList.add(SeatFunction.Gift)
            }
            iconList.add(SeatFunction.Focus)
            iconList.add(SeatFunction.Chat)
            if (!isSeatEmpty) {
                iconList.add(SeatFunction.HeadWear)
            }
            iconRecyclerView?.layoutManager = GridLayoutManager(mActivity, iconList.size)
            iconAdapter?.bindToRecyclerView(iconRecyclerView)
            iconAdapter?.setNewInstance(iconList)
        }
    }



    /**
     * add is true to follow and false to unfollow. On success the local relation and the follow
     * icon are updated in place.
     */
    private fun addFollow(add: Boolean) {
        if (add) {
            // Only follow clicks are tracked; unfollow clicks are not.
            EventTracker.track("Click_Room_FollowButton")
        }
        // Without a network the request is never sent and a toast with the code -1 is shown.
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils2.showToast(
                ResourceUtils.getString(
                    R.string.no_network,
                    "-1"
                )
            )
            return
        }
        // Relations 5 and 1 each stop the request with their own failure toast before any call is
        // made.
        if (cardUserInfo?.relation == 5) {
            ToastUtils2.showToast(R.string.zone_follow_fail)
            return
        }
        if (cardUserInfo?.relation == 1) {
            ToastUtils2.showToast(R.string.zone_follow_fail_ban)
            return
        }
        // Exactly one of the two lists holds the target uid, so one request either follows or
        // unfollows the user.
        val followes = mutableListOf<Long>()
        val unfollowes = mutableListOf<Long>()
        if (add) {
            followes.add(cardUserInfo!!.uid)
        } else {
            unfollowes.add(cardUserInfo!!.uid)
        }
        // The current user's uid comes from AppState.currentUser, not from UserSession.
        addObserver(
            MaiMaiAgent.userRelationUpdate(
                AppState.currentUser.get().lUid,
                ERelaType.ERelaAttention.value(),
                followes,
                unfollowes
            )
                .subscribeWith(object : ResponseCallback<HttpResponse<EditRelaListRsp?>>() {
                    override fun onSuccess(t: HttpResponse<EditRelaListRsp?>) {
                        ToastUtils2.showToast(R.string.succeed)
                        // The event carries the uid and the direction, so other room views can
                        // react to the new relation.
                        sendMessage(RoomInterface.EditRelaListResponse(cardUserInfo!!.uid, add))
                        // A follow stores relation 3, which both the icon and the click test read
                        // as followed; an unfollow stores 0, so the next click follows again.
                        if (add) {
                            cardUserInfo?.relation = 3
                        } else {
                            cardUserInfo?.relation = 0
                        }
                        // The icon list is redrawn so convert shows the new follow icon.
                        iconAdapter?.notifyDataSetChanged()
                    }

                    override fun onFailure(e: BaseException) {
                        e.printStackTrace()
                        // As with the other requests, the generic failure toast appears only when
                        // the server message was not shown.
                        if (!e.showServerMsg()) {
                            ToastUtils2.showToast(R.string.failed)
                        }
                    }
                }))

    }

    companion object {
        /**
         * Also used as the fragment tag when the dialog is shown.
         */
        private const val TAG = "RoomUserInfoDialog"
        /**
         * Argument key for the target uid; onActivityCreated does nothing without it.
         */
        private const val KEY_UID = "KeyUid"


        /**
         * Shows the card for any other user. For the viewer's own uid it opens the user info
         * screen instead.
         */
        fun show(activity: FragmentActivity?, uid: Long?) {
            if (activity == null) {
                return
            }
            // The elvis branch returns without showing anything if no fragment manager is
            // available.
            val fm = activity.supportFragmentManager ?: return
            val dialog = RoomUserInfoDialog()
            // A null uid still shows the dialog, with 0 stored as the argument.
            if (uid == null || uid != UserSession.getUid()) {
                val args = Bundle()
                args.putLong(
                    KEY_UID, uid ?: 0
                )
                dialog.arguments = args
                // Allowing state loss lets the dialog be shown even after the activity has saved
                // its state.
                dialog.showAllowingStateLoss(fm, TAG)
            } else {
                // Reached only when uid equals the session uid, so uid is not null here.
                LaunchHelper.openUserInfo(activity, uid)
            }
        }

    }
}
