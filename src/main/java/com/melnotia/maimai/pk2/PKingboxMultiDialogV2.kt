/*
 * Shows a live team PK box in a centered dialog. Two camps of four seats face each other, alpha on
 * the left and bravo on the right, with per-seat gift totals, camp totals, a progress split with a
 * spark marker, the top three ranking avatars per side, and a countdown. A GameInfo arrives
 * through the fragment arguments, and EventPkStatus events replace it later. Each replacement runs
 * update, which redraws ranks, gift icons, totals, progress and seat rows in that order. Tapping
 * an empty seat joins the PK through handleAccept. Tapping a send button posts a gift event, after
 * a confirmation dialog if one is needed.
 */
package com.melnotia.maimai.pk2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.event.EventBusHelper as EventPoster
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.EventGiftUnlimited
import com.melnotia.maimai.events.EventPkLeftTime
import com.melnotia.maimai.events.EventPkOverStatus
import com.melnotia.maimai.events.EventPkStatus
import com.melnotia.maimai.events.EventSendGift
import com.melnotia.maimai.events.EventSeatChanged
import com.melnotia.maimai.module.gift.GiftCache
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.net.model.pk.PlayerInfo
import com.melnotia.maimai.pk.PKManager
import com.melnotia.maimai.pk.PkMessageDialog
import com.melnotia.maimai.pk.PkSendGiftMessageDialog
import com.melnotia.maimai.pk.R
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.view.PkingProgressView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds three pieces of mutable state: the current GameInfo snapshot, the lazily built seat
 * adapter and the spark animation. Every setup method reads these from the main thread.
 */
class PKingboxMultiDialogV2: BaseDialogFragment() {
    companion object {

        private const val TAG = "BugHammerDialogFragment"

        @JvmStatic
        fun newInstance(gameInfo: GameInfo?): PKingboxMultiDialogV2 {
            val args = Bundle()
            val fragment = PKingboxMultiDialogV2()
            args.putSerializable("gameInfo", gameInfo)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * The snapshot that every drawing method reads. onGameInfoNotify replaces it as a whole, and
     * while it is null, rank, gift, total and seat binding do nothing.
     */
    var gameInfo: GameInfo? = null
    /**
     * Sets the left total label's width to the alpha share of the bar and moves the spark to that
     * point. The default is half the width, which is used during launch and when both totals are
     * zero. Example: width 600, alpha 300, bravo 100 gives 300*600/400 = 450.
     */
    private fun updateProgress() {
        val v = requireView().findViewById<PkingProgressView>(R.id.pking_progress)
        if (v != null) {
            (v as View).post {
                if (view?.findViewById<SafeImageView>(R.id.gift_spark) == null) return@post
                if (gameInfo != null) {
                    val params = requireView().findViewById<SafeImageView>(R.id.gift_spark).layoutParams as FrameLayout.LayoutParams
                    val width = requireView().findViewById<PkingProgressView>(R.id.pking_progress).width
                    var progress = width / 2f

                    // While the PK is only being launched, the marker stays centred.
                    if (gameInfo?.isLaunchPk == true) {
                            requireView().findViewById<PowerTextView>(R.id.gift_left_count).width = progress.toInt()
                            if (RtlUtils.isRtl()) {
                                params.setMargins(0, 0, getLeft(width, progress).toInt(), 0)
                            } else {
                                params.setMargins(getLeft(width, progress).toInt(), 0, 0, 0)
                            }
                        } else if (gameInfo?.isPking == true || gameInfo?.isStart == true) {
                        // This guard and the braceless if below it control only the ratio
                        // assignment. The label width and margins after it run for every pking or
                        // started game, using half the width when both totals are zero.
                        if (!((gameInfo?.alphaCamp?.totalPrice == gameInfo?.bravoCamp?.totalPrice) && (gameInfo?.bravoCamp?.totalPrice == 0 && gameInfo?.alphaCamp?.totalPrice == 0)))
                            if (gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null)
                                // The ?: fallbacks apply only when a totalPrice is null. For
                                // example, alpha 0 and bravo 50 gives progress 0, pinning the
                                // marker to the start.
                                progress =
                                    (gameInfo?.alphaCamp?.totalPrice
                                        ?: 0).toFloat() * width / ((gameInfo?.alphaCamp?.totalPrice
                                        ?: 1) + (gameInfo?.bravoCamp?.totalPrice ?: 1))
                            // The left count label is stretched to the progress point, so its
                            // width visually marks the alpha share.
                            requireView().findViewById<PowerTextView>(R.id.gift_left_count).width = progress.toInt()

                            // In right-to-left layouts, the same offset becomes a right margin, so
                            // the marker is measured from the right edge.
                            if (RtlUtils.isRtl()) {
                                params.setMargins(0, 0, getLeft(width, progress).toInt(), 0)
                            } else {
                                params.setMargins(getLeft(width, progress).toInt(), 0, 0, 0)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Centres the 18 dp spark on the progress point and clamps it inside the bar. Taking 18 dp as
     * 54 px, width 600 and progress 450 give 423. Progress 10 gives -17, which is clamped to 0,
     * and progress 600 is clamped to 546.
     */
    private fun getLeft(width: Int, progress: Float): Float {
        var progress = progress
        progress -= ResourceUtils.dp(18f) / 2
        val maxWidth = width - ResourceUtils.dp(18f)
        if (progress > maxWidth)
            progress = maxWidth.toFloat()
        if (progress < 0f)
            progress = 0f

        return progress
    }

    /**
     * Makes the window background transparent so only the layout's own background shows, keeps the
     * dialog open on outside touches, and centres it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        if (window != null) {
            // 设置背景色透明
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // 获取LayoutParams
        val params = window?.attributes
        // 设置LayoutParams参数
        params?.let {
            it.gravity = Gravity.CENTER
        }
        // 重新设置LayoutParams
        window?.attributes = params
        return dialog
    }

    /**
     * Once the window exists, sizes it to the content in both directions.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        var window = dialog?.window
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    /**
     * Restores the snapshot from the arguments. A different Serializable stored under the key
     * would fail the cast here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取传递过来的参数-GameInfo对象
        arguments?.apply {
            getSerializable("gameInfo")?.let {
                this@PKingboxMultiDialogV2.gameInfo = it as GameInfo
            }
        }
    }

    /**
     * Inflates dialog_pkbox2 without attaching it, as a DialogFragment needs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.dialog_pkbox2, container, false)
        return v
    }

    /**
     * Built on the first setupPkUserInfo call and kept afterwards. Later updates only call
     * notifyDataSetChanged.
     */
    var userAdapter: UserAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All drawing methods call requireView, so the first draw can only happen here or later.
        setupView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeLeave(text: EventPkLeftTime) {
        if (!PKManager.getInstance().isCalPkResult)
            view?.findViewById<TextView>(R.id.leave_time)?.text = "${text.leftTime}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameInfoNotify(eventPkStatus: EventPkStatus) {
        Logger.d("==onGameInfoNotify==, onGameInfoNotify=%s", eventPkStatus.gameInfo)

        // The update chain calls requireView. Events arriving before the view exists or after
        // detachment are dropped without storing their GameInfo.
        if (activity == null || view == null) return
        this.gameInfo = eventPkStatus.gameInfo

        update()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkRsult(eventPkOverStatus: EventPkOverStatus?) {
        if (activity == null || view == null) return
        Logger.d("==eventPkOverStatus==, eventPkOverStatus=%s", eventPkOverStatus)

        setupCaling()
    }


    /**
     * Only ever writes the calculating text. If the flag is false, the label keeps whatever the
     * countdown last wrote.
     */
    private fun setupCaling() {
        if (PKManager.getInstance().isCalPkResult) {
            requireView().findViewById<TextView>(R.id.leave_time)?.text = ResourceUtils.getString(R.string.pk_cal)
        }
    }

    /**
     * Kept so onDestroyView can stop the fire animation together with the view.
     */
    var frameAnimation : AnimationDrawable? = null

    override fun onDestroyView() {
        super.onDestroyView()
        frameAnimation?.stop()
    }

    /**
     * The order matters: data and totals are drawn first, then the calculating label can override
     * the countdown text, and then the spark animation and close listener are attached.
     */
    private fun setupView() {
        ImageLoader2.loadBackground(
            context,
            requireView().findViewById<View>(R.id.layout_pk_bg), ImageLoader2.getDrawable(R.drawable.pkbg2)
        )

        update()
        setupCaling()
        setupAnim()
        setListener()
    }

    private fun setListener() {
        requireView().findViewById<SafeImageView>(R.id.close_pk)?.setOnClickListener {
            // Closing is delegated to PKManager instead of dismissing this fragment directly.
            PKManager.getInstance().closePkingBox()
        }
    }

    /**
     * The cast below requires pk_fire to inflate as an AnimationDrawable, an animation list. Any
     * other drawable type throws here.
     */
    private fun setupAnim() {
        requireView().findViewById<SafeImageView>(R.id.gift_spark)?.setBackgroundResource(R.drawable.pk_fire)
        (requireView().findViewById<SafeImageView>(R.id.gift_spark).background as AnimationDrawable).also {
            frameAnimation = it
            it.start()
        }
    }


    /**
     * Scans every seat entry of the current room for a matching lUid. It returns false when there
     * is no room info or no seat holds that uid.
     */
    private fun isUserInRoom(uid: Long): Boolean {
        if (RoomManager.getRoomInfo() != null) {
            for (seatIndex2UserInfo in RoomManager.getRoomInfo().mSeatUserInfos.entries) {
                if (seatIndex2UserInfo.value.lUid == uid) {
                    return true
                }
            }
            return false
        }
        return false
    }

    private fun update() {
        // Once the fragment is detached from its activity, nothing is redrawn.
        activity ?: return
        setupRank()
        setupGift()
        setupGameInfo()
        setupPkUserInfo()
    }


    /**
     * Camp totals are written only for pking or started games where both camps exist. The progress
     * is recalculated on every call, so launch-phase games still get a centred marker.
     */
    private fun setupGameInfo() {

        if (gameInfo?.isPking == true || gameInfo?.isStart == true) {
            if (gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null) {
                requireView().findViewById<PowerTextView>(R.id.gift_left_count)?.text =
                    "${gameInfo?.alphaCamp?.totalPrice}"
            }
            if (gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null) {
                requireView().findViewById<PowerTextView>(R.id.gift_right_count)?.text =
                    "${gameInfo?.bravoCamp?.totalPrice}"
            }

        }

        updateProgress()
    }

    /**
     * The adapter's items are the fixed seat indices, so a refresh just rebinds the rows against
     * the current gameInfo.
     */
    private fun setupPkUserInfo() {
        if (userAdapter == null) {
            userAdapter = UserAdapter()
            userAdapter?.bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.pk_user_container))
        }
        userAdapter?.notifyDataSetChanged()

    }

    /**
     * Both sides show the same gift icon, looked up in GiftCache by giftId, with 0 when giftId is
     * null. For unlimited-gift games, the PKManager giftUrl loads are issued later into the same
     * two views.
     */
    private fun setupGift() {
        if (gameInfo != null) {
            val gift = GiftCache.getGift(gameInfo?.giftId ?: 0)
            if (gift != null) {
                ImageLoader2.load(activity, requireView().findViewById<ImageView>(R.id.left_gift), gift?.gUrl)
                ImageLoader2.load(
                    activity,
                    requireView().findViewById<ImageView>(R.id.right_gift),
                    gift?.gUrl
                )
            }
            if (gameInfo?.isUnlimitGift() == true) {
                ImageLoader2.load(
                    activity,
                    requireView().findViewById<ImageView>(R.id.left_gift),
                    PKManager.getInstance().giftUrl
                )

                ImageLoader2.load(
                    activity,
                    requireView().findViewById<ImageView>(R.id.right_gift),
                    PKManager.getInstance().giftUrl
                )

            }
        }
    }

    /**
     * Loads the first three ranking avatars for the starter into k1 to k3 and for the accepter
     * into kk1 to kk3. A list shorter than three throws partway through, so with two entries k1
     * and k2 load and k3 keeps its previous image. The first block catches only index errors,
     * while the second catches every Throwable.
     */
    private fun setupRank() {
        try {
            val rank: PlayerInfo? = gameInfo?.starter
            if (rank != null) {
                if (rank?.rankingList != null) {
                    ImageLoader2.loadWithPlaceholder(
                        activity,
                        requireView().findViewById<ImageView>(R.id.k1),
                        rank.rankingList.get(0).avatar,
                        R.drawable.kongtouxiang
                    )
                    ImageLoader2.loadWithPlaceholder(
                        activity,
                        requireView().findViewById<ImageView>(R.id.k2),
                        rank.rankingList.get(1).avatar,
                        R.drawable.kongtouxiang
                    )
                    ImageLoader2.loadWithPlaceholder(
                        activity,
                        requireView().findViewById<ImageView>(R.id.k3),
                        rank.rankingList.get(2).avatar,
                        R.drawable.kongtouxiang
                    )
                }
            }
        }catch (_: IndexOutOfBoundsException){

        }
        try {
            val rankkk: PlayerInfo? = gameInfo?.accepter
            if (rankkk != null) {
                if (rankkk?.rankingList != null) {
                    ImageLoader2.loadWithPlaceholder(
                        activity,
                        requireView().findViewById<ImageView>(R.id.kk1),
                        rankkk.rankingList.get(0).avatar,
                        R.drawable.kongtouxiang
                    )
                    ImageLoader2.loadWithPlaceholder(
                        activity,
                        requireView().findViewById<ImageView>(R.id.kk2),
                        rankkk.rankingList.get(1).avatar,
                        R.drawable.kongtouxiang
                    )
                    ImageLoader2.loadWithPlaceholder(
                        activity,
                        requireView().findViewById<ImageView>(R.id.kk3),
                        rankkk.rankingList.get(2).avatar,
                        R.drawable.kongtouxiang
                    )
                }

            }
        } catch (_: Throwable) { }
    }


    /**
     * A fixed list of seats 0 to 3, one row each. Every row pairs the alpha player on the left
     * with the bravo player at the same index on the right. As an inner class, it always reads the
     * fragment's latest gameInfo.
     */
    inner class UserAdapter :
        PTBaseAdapter<Int?, BaseViewHolder?>(R.layout.pk_user_item, listOf<Int?>(0, 1, 2, 3)) {
        override fun convert(helper: BaseViewHolder?, item: Int?) {
            bindSeat(helper, item)
        }

        /**
         * A null seats collection or a null result for a side renders that side as an empty seat.
         * With no gameInfo, the row is left as it was.
         */
        protected fun bindSeat(helper: BaseViewHolder?, seat: Int?) {
            val gameInfo = gameInfo
            if (gameInfo == null) return
            val p1: PlayerInfo? = gameInfo.alphaCamp?.seats?.get(seat)
            val p2: PlayerInfo? = gameInfo.bravoCamp?.seats?.get(seat)

            val left = helper?.getViewOrNull<ImageView>(R.id.pking_left_avatar)
            val right = helper?.getViewOrNull<ImageView>(R.id.pking_right_avatar)
            val leftMedal = helper?.getViewOrNull<ImageView>(R.id.leftMedalImg)
            val rightMedal = helper?.getViewOrNull<ImageView>(R.id.rightMedalImg)

            handlerLeftView(p1, left, leftMedal, helper, gameInfo, seat)
            handleRightView(p2, right, rightMedal, helper, gameInfo, seat)
        }
    }



    /**
     * A filled seat shows its avatar, medal, name and amount. The send button appears only during
     * a pking or started game, for a player other than the viewer, and only when AppState.myRoomId
     * equals the starter's roomId. An empty seat becomes a join button, using the alpha campCode,
     * only for viewers in the starter's room.
     */
    private fun handlerLeftView(
        player: PlayerInfo?,
        leftView: ImageView?,
        leftMedalView: ImageView?,
        helper: BaseViewHolder?,
        gameInfo: GameInfo,
        seat: Int?
    ) {
        val sendLeft: View? = helper?.getViewOrNull(R.id.left_send)

        if (player != null) {
            // Rows are recycled, so any join listener left from an empty-seat binding must be
            // removed before showing a player.
            leftView?.setOnClickListener(null)
            leftView?.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader2.load(activity, leftView, player.avatar)


            ImageLoader2.load(
                activity,
                leftMedalView,
                player.medalImg
            )
            helper?.setText(R.id.pking_left_name, player.nickname)
            // Non-positive totals are displayed as "0".
            if (player!!.totalPrice > 0)
                helper?.setText(R.id.left_gift_amount, "${player!!.totalPrice}")
            else
                helper?.setText(R.id.left_gift_amount, "0")
            if (gameInfo.isPking || gameInfo.isStart) {
                if (player.uid == UserSession.getUid()) {
                    sendLeft?.visibility = View.INVISIBLE
                } else if (gameInfo.starter.roomId == AppState.myRoomId) {
                    sendLeft?.visibility = View.VISIBLE
                    // The click handler reads the player back from the tag, which every bind
                    // refreshes along with the listener.
                    sendLeft?.tag = player
                    sendLeft?.setOnClickListener(View.OnClickListener { v ->
                        sendGift(sendLeft?.tag as PlayerInfo)
                    })

                } else {
                    sendLeft?.visibility = View.INVISIBLE
                }
            } else {
                sendLeft?.visibility = View.INVISIBLE
            }
        } else {
            if (gameInfo.starter.roomId == AppState.myRoomId) {
                leftView?.setOnClickListener {
                    handleAccept(
                        gameInfo,
                        gameInfo.alphaCamp?.campCode, seat
                    )
                }
                leftView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                leftView?.setImageResource(R.drawable.start_user_df)
            } else {
                leftView?.setImageResource(R.drawable.user_pk_avatar)
            }
            // Clears the name, amount and medal so a recycled row shows no trace of its previous
            // player.
            helper?.setText(R.id.left_gift_amount, "")
            ImageLoader2.load(
                activity,
                leftMedalView, ImageLoader2.getDrawable(R.drawable.trans)
            )
            helper?.setText(R.id.pking_left_name, "")
            sendLeft?.visibility = View.INVISIBLE
        }
    }

    /**
     * Mirrors handlerLeftView with the room test inverted. The send button and the join action,
     * which uses the bravo campCode, are offered only to viewers whose room is not the starter's
     * room. Its medal view parameter receives rightMedalImg from bindSeat.
     */
    private fun handleRightView(
        player: PlayerInfo?,
        rightView: ImageView?,
        leftMedalView: ImageView?,
        helper: BaseViewHolder?,
        gameInfo: GameInfo,
        seat: Int?
    ) {
        val sendRight: View? = helper?.getViewOrNull(R.id.right_send)
        if (player != null) {
            rightView?.setOnClickListener(null)
            rightView?.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader2.load(activity, rightView, player.avatar)


            ImageLoader2.load(
                activity,
                leftMedalView,
                player?.medalImg
            )

            helper?.setText(R.id.pking_right_name, player?.nickname)

            if (player!!.totalPrice > 0)
                helper?.setText(R.id.right_gift_amount, "${player!!.totalPrice}")
            else
                helper?.setText(R.id.right_gift_amount, "0")

            if (gameInfo.isPking || gameInfo.isStart) {
                if (player.uid == UserSession.getUid()) {
                    sendRight?.visibility = View.INVISIBLE
                } else if (gameInfo.starter.roomId == AppState.myRoomId) {
                    sendRight?.visibility = View.INVISIBLE
                } else {
                    sendRight?.visibility = View.VISIBLE
                    sendRight?.tag = player
                    sendRight?.setOnClickListener(View.OnClickListener { v ->
                        sendGift(
                            sendRight?.tag as PlayerInfo
                        )
                    })

                }
            } else {
                sendRight?.visibility = View.INVISIBLE
            }

        } else {
            if (gameInfo.starter.roomId != AppState.myRoomId) {
                rightView?.setOnClickListener {
                    handleAccept(
                        gameInfo,
                        gameInfo.bravoCamp?.campCode, seat
                    )
                }
                rightView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                rightView?.setImageResource(R.drawable.accept_user_df)
            } else {

                rightView?.setImageResource(R.drawable.user_pk_avatar)
            }
            helper?.setText(R.id.right_gift_amount, "")
            ImageLoader2.load(
                activity,
                leftMedalView, ImageLoader2.getDrawable(R.drawable.trans)
            )
            helper?.setText(R.id.pking_right_name, "")
            sendRight?.visibility = View.INVISIBLE
        }
    }


    /**
     * If AppState.giftConfirmShown is unset, the event is posted only from the confirmation
     * dialog's callback. Otherwise it is posted at once. Unlimited-gift games post
     * EventGiftUnlimited with the player's uid, and others post EventSendGift with giftId or 0.
     * gameInfo is read when the event is posted, so an update that arrives during confirmation
     * decides which event is sent.
     */
    fun sendGift(player: PlayerInfo) {

        if (!AppState.giftConfirmShown.get()) {
            val addBackPackDialog: PkSendGiftMessageDialog = PkSendGiftMessageDialog.create(1000, "")
            addBackPackDialog.show(childFragmentManager, "PkSendGiftMessageDialog")
            addBackPackDialog.setCallback { event, msg ->
                if (gameInfo?.isUnlimitGift() == true) {
                    EventPoster.post(EventGiftUnlimited(player.uid))
                } else
                    EventPoster.post(EventSendGift(player, gameInfo?.giftId ?: 0))
            }
        }else {
            if (gameInfo?.isUnlimitGift() == true) {
                EventPoster.post(EventGiftUnlimited(player.uid))
            } else
                EventPoster.post(EventSendGift(player, gameInfo?.giftId ?: 0))
        }
    }

    /**
     * Writes the chosen seat and camp (0 when null) onto the PKManager singleton before any accept
     * call. Room owners and viewers already seated accept directly. Everyone else is first asked
     * to confirm, then placed into the room's first empty seat, and only then accepts.
     */
    fun handleAccept(gameInfo: GameInfo, campCode: Int?, seat: Int?) {
        PKManager.getInstance().seat = seat ?: 0
        PKManager.getInstance().campCode = campCode ?: 0
        // This braceless if governs only the log call, so logging happens just when newPkGameInfo
        // is set.
        if (PKManager.getInstance().newPkGameInfo != null)
        Logger.i("PKingboxMultiDialogV2 handleAccept gameId : %s,  campCode: %s, seat:  %s",
            PKManager.getInstance().newPkGameInfo?.gameId, PKManager.getInstance().campCode, PKManager.getInstance().seat)
        if (AppState.myRoomId == UserSession.getUid() || RoomManager.getSeatInfo(UserSession.getUid()) != null) {
            PKManager.getInstance().acceptPk(activity as BaseActivity, disposeComposite) { code, _ ->
                code ?: return@acceptPk
                if (code == 200) {
                    userAdapter?.notifyDataSetChanged()
                }

            }

        } else {
            // If the context is not a FragmentActivity, no dialog is shown and the tap does
            // nothing.
            if (context is FragmentActivity) {
                PkMessageDialog.show(
                    this,
                    -1001, { code, msg ->
                        val emptySeatIndex: Int = RoomManager.getEmptySeatIndex()
                        // -1 from getEmptySeatIndex means every seat is taken, which leads to the
                        // no_seat toast below.
                        if (emptySeatIndex != -1) {
                            addObserver(
                                MaiMaiAgent.roomSeatMemberUpdate(
                                    UserSession.getUid(),
                                    UserSession.getUid(),
                                    emptySeatIndex,
                                    1
                                ).subscribeWith(object : ResponseCallback<HttpResponse<OnRoomSeatRsp>>() {
                                    override fun onSuccess(t: HttpResponse<OnRoomSeatRsp>?) {
                                        handleResponse(t)
                                    }

                                    override fun onFailure(e: BaseException) {
                                        // The exception message is toasted only when showServerMsg
                                        // returns false.
                                        if (!e.showServerMsg()) {
                                            ToastUtils2.show(e.message)
                                        }

                                    }

                                    private fun handleResponse(response: HttpResponse<OnRoomSeatRsp>?) {
                                        // The response body is only logged, not checked. After any
                                        // success callback, it posts EventSeatChanged and calls
                                        // acceptPk, and any Throwable along the way is swallowed.
                                        try {
                                            Logger.tag("MaiMaiAgent")
                                                .d("/room/seat/member/update %s", response)
                                            EventSeatChanged.post(true)
                                            PKManager.getInstance()
                                                .acceptPk(activity as BaseActivity, disposeComposite) { code, _ ->
                                                    code ?: return@acceptPk
                                                    if (code == 200) {
                                                        userAdapter?.notifyDataSetChanged()
                                                    }

                                                }
                                        } catch (e: Throwable) {
                                        }
                                    }
                                })
                            )
                        } else {
                            ToastUtils.showShort(R.string.no_seat)
                        }

                    }
                )

            }

        }
    }



    override fun bindMessages(): Boolean {
        return true
    }


}
