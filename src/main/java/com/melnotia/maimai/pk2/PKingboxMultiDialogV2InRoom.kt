/*
 * Shows an in-room PK box dialog in which two camps, alpha on the left and bravo on the right,
 * compete by receiving gifts, with four seat rows per side, camp totals, a split progress bar and
 * the top three avatars of each camp. The GameInfo snapshot starts from the fragment arguments in
 * onCreate and is replaced whole by each EventPkStatus. Each replacement runs update(), which
 * redraws the ranking, gift icons, totals, progress bar and seat rows. Countdown and
 * result-calculation events only change the timer label. Seat and button taps go out through
 * PKRequests, PKManager, room seat requests or gift events, and the view changes only when later
 * events arrive.
 */
package com.melnotia.maimai.pk2

import android.app.Dialog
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
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as EventDispatcher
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
import com.melnotia.maimai.pk.net.PKRequests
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
 * Shown as a centered, wrap-content window with a transparent background, and it cannot be
 * dismissed by an outside tap. Build it through newInstance so the "gameInfo" argument is present.
 */
class PKingboxMultiDialogV2InRoom : BaseDialogFragment() {
    /**
     * Current PK snapshot. It is null until an argument or an EventPkStatus supplies one, and most
     * drawing steps do nothing while it is null.
     */
    var gameInfo: GameInfo? = null
    /**
     * Created lazily by setupPkUserInfo and reused, so later updates only rebind its rows.
     */
    var userAdapter: UserAdapter? = null

    /**
     * Frame animation on the gift spark. setupAnim starts it and onDestroyView stops it.
     */
    var frameAnimation: AnimationDrawable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Outside taps are ignored, so the dialog is closed through the close button, which goes
        // to PKManager.
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window
        // A fully transparent window background lets the layout's own PK background and shape show
        // without the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(0))
        val attributes = window?.attributes
        attributes?.apply {
            gravity = Gravity.CENTER
        }
        // The edited attributes are assigned back so the window applies the CENTER gravity.
        window?.attributes = attributes

        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The window exists by onStart, so the size is set here to make the window wrap the
            // layout instead of using the default dialog width.
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Uses the same key that newInstance writes. A missing or null value leaves gameInfo
            // null until the first EventPkStatus arrives.
            val serializable = getSerializable("gameInfo")
            if (serializable != null) {
                gameInfo = serializable as GameInfo
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pkbox2v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every setup step finds its views through view, so it can only run once the layout has
        // been inflated.
        setupView()
    }

    /**
     * Writes the remaining-time number into leave_time on the main thread. Once PKManager reports
     * the result is being calculated, ticks are ignored so they do not overwrite the "calculating"
     * label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeLeave(text: EventPkLeftTime) {
        if(!PKManager.getInstance().isCalPkResult){
            view?.findViewById<TextView>(R.id.leave_time)?.apply {
                setText(text.leftTime.toString())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameInfoNotify(eventPkStatus: EventPkStatus) {
        Logger.d("==onGameInfoNotify==, onGameInfoNotify=%s", eventPkStatus.gameInfo)
        // Events can arrive while the fragment is detached or has no view yet, and update() needs
        // both the activity and the views.
        if (activity == null || view == null) {
            return
        }
        // The new snapshot replaces the old one entirely, with no merging, and update() redraws
        // everything from it.
        gameInfo = eventPkStatus.gameInfo
        update()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkRsult(eventPkOverStatus: EventPkOverStatus?) {
        if (activity == null || view == null) {
            return
        }
        Logger.d("==eventPkOverStatus==, eventPkOverStatus=%s", eventPkOverStatus)
        // The event payload is only logged. Whether the label changes depends only on PKManager's
        // isCalPkResult flag.
        setupCaling()
    }

    /**
     * Called both on the over event and from setupView, so a dialog opened while the result is
     * already being calculated shows the label at once.
     */
    private fun setupCaling() {
        if (PKManager.getInstance().isCalPkResult) {
            view?.findViewById<TextView>(R.id.leave_time)?.apply {
                setText(ResourceUtils.getString(R.string.pk_cal))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // frameAnimation is not cleared here, because setupAnim reassigns it whenever a new view
        // is set up.
        frameAnimation?.stop()
    }

    private fun setupView() {
        ImageLoader2.loadDrawable(
                context,
                findViewById(R.id.layout_pk_bg),
                ImageLoader2.resourceRef(R.drawable.pkbg2)
        )

        // Draws the initial state from the arguments. setupCaling then may override the timer
        // label, and the spark animation and close listener are attached last.
        update()
        setupCaling()
        setupAnim()

        setListener()
    }

    private fun setListener() {
        view?.findViewById<SafeImageView>(R.id.close_pk)?.setOnClickListener {
            onClosePkClick(it)
        }
    }

    private fun onClosePkClick(view: View) {
        // The fragment does not dismiss itself here. Closing is left to PKManager.
        PKManager.getInstance().closePkingBox()
    }

    private fun setupAnim() {
        view?.findViewById<SafeImageView>(R.id.gift_spark)?.apply {
            // The drawable must be set as the background first, because frameAnimation is read
            // back from that background and started.
            setBackgroundResource(R.drawable.pk_fire)
        }
        frameAnimation = view?.findViewById<SafeImageView>(R.id.gift_spark)
                ?.background as AnimationDrawable
        frameAnimation?.start()
    }


    override fun bindMessages(): Boolean {
        return true
    }


    private fun update() {
        // A detached fragment has no activity for image loading, so the redraw is skipped.
        if (activity == null) return

        // Ranking, gift icons and start button, totals and progress, then seat rows. Each step
        // reads the same gameInfo field.
        setupRank()
        setupGift()
        setupGameInfo()
        setupPkUserInfo()
    }

    private fun setupGameInfo() {
        // Camp totals are only written while the PK is running or started and both camps exist.
        // Otherwise the labels keep their last text. The progress bar is recalculated in every
        // state.
        if (gameInfo?.isPking() == true || gameInfo?.isStart() == true) {
            if (gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null) {
                view?.findViewById<PowerTextView>(R.id.gift_left_count)?.apply {
                    text = "${gameInfo?.alphaCamp?.totalPrice}"
                }
                view?.findViewById<PowerTextView>(R.id.gift_right_count)?.apply {
                    text = "${gameInfo?.bravoCamp?.totalPrice}"
                }
            }
            setupProgress()
        } else {
            setupProgress()
        }
    }


    private fun setupPkUserInfo() {
        // The adapter's data is the fixed list 0, 1, 2, 3, so each row is a seat index.
        // notifyDataSetChanged rebinds all four rows from the current gameInfo.
        if (userAdapter == null) {
            userAdapter = UserAdapter()
            userAdapter?.bindToRecyclerViewWithLinearLayoutManager(
                    view?.findViewById<RecyclerView>(
                            R.id.pk_user_container
                    )
            )
        }
        userAdapter?.notifyDataSetChanged()
    }

    private fun setupGift() {
        if (gameInfo != null) {
            // A null giftId looks up gift 0. A cache miss leaves both gift images as they were.
            val gift = GiftCache.getGift(gameInfo?.giftId ?: 0)
            if (gift != null) {
                ImageLoader2.load(
                        activity, view?.findViewById(R.id.left_gift), gift.gUrl
                )
                ImageLoader2.load(
                        activity,
                        view?.findViewById(R.id.right_gift),
                        gift.gUrl
                )
            }
            // For unlimited-gift games this second load targets the same two views, so PKManager's
            // giftUrl replaces the cached gift icon.
            if (gameInfo?.isUnlimitGift() == true) {
                ImageLoader2.load(
                        activity, view?.findViewById(R.id.left_gift), PKManager.getInstance()
                        .giftUrl
                )
                ImageLoader2.load(
                        activity,
                        view?.findViewById(R.id.right_gift),
                        PKManager.getInstance().giftUrl
                )
            }


            // During the launch phase only an admin has the start button made visible. Other
            // viewers keep whatever visibility it had. The click listener is attached in either
            // case. Outside the launch phase the button is hidden.
            if (gameInfo?.isLaunchPk() == true) {

                if (PKManager.getInstance().isAdmin(UserSession.currentUid())) {
                    view?.findViewById<TextView>(R.id.start)?.apply {
                        visibility = View.VISIBLE
                    }
                }

                view?.findViewById<TextView>(R.id.start)?.apply {
                    setOnClickListener {
                        startPk(it)
                    }
                }
            } else {
                view?.findViewById<TextView>(R.id.start)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }


    /**
     * The game id comes from PKManager's pkGameInfo, not from this fragment's gameInfo. If it is
     * null the method returns before any request. Success changes nothing locally, so the view
     * only updates when a later EventPkStatus arrives.
     */
    private fun startPk(view: View) {
        addObserver(
                PKRequests.playPkV2(PKManager.getInstance().pkGameInfo?.gameId ?: return)
                        .subscribeWith(object : ResponseCallback<HttpResponse<GameInfo>>() {
                            override fun onSuccess(data: HttpResponse<GameInfo>?) {
                                super.onSuccess(data)
                            }

                            override fun onFailure(e: BaseException) {
                                // A server-provided message is shown if there is one. Otherwise a
                                // generic failure toast is shown.
                                if (!e.showServerMsg()) {
                                    ToastUtils2.show(R.string.failed)
                                }
                            }
                        })
        )
    }

    /**
     * Loads the starter camp's first three ranking avatars into k1 to k3, and the accepter camp's
     * into kk1 to kk3. A shorter list throws partway through and the exception is swallowed. For
     * example, two entries fill k1 and k2 and leave k3 as it was.
     */
    private fun setupRank() {
        try {
            gameInfo?.starter?.apply {
                if (rankingList != null) {
                    ImageLoader2.loadWithPlaceholder(
                            activity,
                            view?.findViewById(R.id.k1),
                            rankingList[0].avatar,
                            R.drawable.kongtouxiang
                    )
                    ImageLoader2.loadWithPlaceholder(
                            activity,
                            view?.findViewById(R.id.k2),
                            rankingList[1].avatar,
                            R.drawable.kongtouxiang
                    )
                    ImageLoader2.loadWithPlaceholder(
                            activity,
                            view?.findViewById(R.id.k3),
                            rankingList[2].avatar,
                            R.drawable.kongtouxiang
                    )
                }

            }
        } catch (e: IndexOutOfBoundsException) {

        }

        // The accepter block catches any Throwable, not only index errors, so one failure skips
        // the rest of that camp's avatars.
        try {
            gameInfo?.accepter?.apply {
                if (rankingList != null) {
                    ImageLoader2.loadWithPlaceholder(
                            activity,
                            view?.findViewById(R.id.kk1),
                            rankingList[0].avatar,
                            R.drawable.kongtouxiang
                    )
                    ImageLoader2.loadWithPlaceholder(
                            activity,
                            view?.findViewById(R.id.kk2),
                            rankingList[1].avatar,
                            R.drawable.kongtouxiang
                    )
                    ImageLoader2.loadWithPlaceholder(
                            activity,
                            view?.findViewById(R.id.kk3),
                            rankingList[2].avatar,
                            R.drawable.kongtouxiang
                    )
                }
            }
        } catch (e: Throwable) {
        }

    }

    /**
     * Posting to the progress view defers the calculation until after layout, when its width is
     * known. On the first draw the width would still be 0.
     */
    private fun setupProgress() {
        view?.findViewById<PkingProgressView>(R.id.pking_progress)?.apply {
            post {
                updateProgress()
            }
        }

    }

    /**
     * Computes a split point in pixels along the progress bar. The left total label is made that
     * wide, and the spark image is moved to that point. States other than launch, pking or started
     * leave both unchanged.
     */
    private fun updateProgress() {

        if (view?.findViewById<SafeImageView>(R.id.gift_spark) == null) return


        if (gameInfo == null) return
        val userLayoutParams = view?.findViewById<SafeImageView>(R.id.gift_spark)
                ?.layoutParams as FrameLayout.LayoutParams

        var progressWidth = view?.findViewById<PkingProgressView>(R.id.pking_progress)!!
                .width

        // The default split is the middle of the bar. It is used in the launch phase and whenever
        // both totals are 0.
        var offset = progressWidth / 2f

        if (gameInfo?.isLaunchPk() == true) {
            view?.findViewById<PowerTextView>(R.id.gift_left_count)!!
                    .setWidth(offset.toInt())

            if (RtlUtils.isRtl()) {
                userLayoutParams.setMargins(
                        0,
                        0,
                        computeGiftOffset(progressWidth, offset).toInt(), 0
                )
            } else {
                userLayoutParams.setMargins(
                        computeGiftOffset(progressWidth, offset).toInt(), 0, 0, 0
                )
            }
        } else if ((gameInfo?.isPking() == true) || gameInfo?.isStart() == true) {

            // When both camps have 0, the half split is kept, which also avoids dividing by zero.
            if ((gameInfo?.alphaCamp?.totalPrice == gameInfo?.bravoCamp?.totalPrice)
                    && gameInfo?.bravoCamp?.totalPrice == 0 && gameInfo?.alphaCamp?.totalPrice == 0
            ) {
            } else {
                if (gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null) {
                    // The split is proportional to alpha's share. For example, width 600 with
                    // alpha 300 and bravo 100 gives 300 * 600 / 400 = 450. Alpha 0 with bravo
                    // above 0 gives 0. A missing camp keeps the half split.
                    val all = (gameInfo?.alphaCamp?.totalPrice ?: 0).toFloat() * progressWidth
                    offset = all.div(
                            (gameInfo?.alphaCamp?.totalPrice ?: 1) + (gameInfo?.bravoCamp?.totalPrice
                                    ?: 1)
                    )
                }
            }

            view?.findViewById<PowerTextView>(R.id.gift_left_count)!!
                    .setWidth(offset.toInt())

            // In right-to-left layouts the same distance is applied as an end margin, so the spark
            // is measured from the right edge.
            if (RtlUtils.isRtl()) {
                userLayoutParams.setMargins(
                        0,
                        0,
                        computeGiftOffset(progressWidth, offset).toInt(), 0
                )
            } else {
                userLayoutParams.setMargins(
                        computeGiftOffset(progressWidth, offset).toInt(), 0, 0, 0
                )
            }

        }
    }

    /**
     * Centres the 18dp spark on the split point and clamps it inside the bar. For example, at 54px
     * for 18dp on a 600px bar: offset 450 gives 423, offset 0 gives -27 which is clamped to 0, and
     * offset 600 gives 573 which is clamped to 546.
     */
    private fun computeGiftOffset(maxOffset: Int, offset: Float): Float {
        var offset = offset
        //当很接进时，让其有左右padding
        offset = offset - ResourceUtils.dpToPx(18f) / 2
        val giftWidth = maxOffset - ResourceUtils.dpToPx(18f)
        if (offset > giftWidth) offset = giftWidth.toFloat()
        if (offset < 0) offset = 0f
        return offset
    }

    // seat
    inner class UserAdapter :
            PTBaseAdapter<Int?, BaseViewHolder?>(R.layout.pk_user_itemv2, mutableListOf(0, 1, 2, 3)) {

        /**
         * item is the seat index taken from the adapter's fixed list.
         */
        override fun convert(holder: BaseViewHolder?, item: Int?) {
            bindSeat(holder, item)
        }

        /**
         * Row pos shows alpha's player at seat pos on the left and bravo's on the right. A null
         * lookup, whether from no camp, no seats or no player there, renders that side as an
         * empty, joinable seat. Nothing is bound while gameInfo is null.
         */
        protected fun bindSeat(helper: BaseViewHolder?, pos: Int?) {
            val left = helper?.getViewOrNull<ImageView>(R.id.pking_left_avatar)
            val right = helper?.getViewOrNull<ImageView>(R.id.pking_right_avatar)
            val leftMedalImg = helper?.getViewOrNull<ImageView>(R.id.leftMedalImg)
            val rightMedalImg = helper?.getViewOrNull<ImageView>(R.id.rightMedalImg)
            val gameInfo: GameInfo = gameInfo ?: return

            handlerLeftView(
                    gameInfo.alphaCamp?.seats?.get(pos),
                    left,
                    leftMedalImg,
                    helper,
                    gameInfo,
                    pos
            )
            handleRightView(
                    gameInfo.bravoCamp?.seats?.get(pos),
                    right,
                    rightMedalImg,
                    helper,
                    gameInfo,
                    pos
            )
        }
    }


    /**
     * Renders one left-side seat as either an occupied player or an empty slot. Rows are recycled,
     * so each branch sets every view it touches.
     */
    private fun handlerLeftView(
            left: PlayerInfo?,
            leftAvatar: ImageView?,
            leftMedalImg: ImageView?,
            helper: BaseViewHolder?,
            gameInfo: GameInfo,
            pos: Int?
    ) {
        var leftSend = helper?.getViewOrNull<View>(R.id.left_send)
        var leftLeave = helper?.getViewOrNull<View>(R.id.left_leave)
        if (left != null) {
            leftAvatar?.apply {
                // Clears the join listener that an earlier empty-seat bind of this recycled row
                // may have left on the avatar.
                this.scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener(null)
            }
            ImageLoader2.load(activity, leftAvatar, left.avatar)
            ImageLoader2.load(activity, leftMedalImg, left.medalImg)
            helper?.setText(R.id.pking_left_name, left.nickname)
            // Zero and negative totals both display as "0".
            if (left.totalPrice > 0) {
                helper?.setText(R.id.left_gift_amount, "" + left.totalPrice)
            } else {
                helper?.setText(R.id.left_gift_amount, "0")
            }
            // In the launch phase, the player in the seat or an admin gets a leave button. Other
            // viewers keep the button's previous visibility. Outside the launch phase it is
            // hidden.
            if (gameInfo.isLaunchPk()) {
                if (left.uid == UserSession.currentUid() || PKManager.getInstance()
                                .isAdmin(UserSession.currentUid())
                ) {
                    leftLeave?.visibility = View.VISIBLE
                    leftLeave?.setOnClickListener { leftLeave(it, left) }
                }
            } else {
                leftLeave?.visibility = View.GONE
            }

            // Gifts can only be sent while the PK is running or started, and never to oneself. The
            // player is stored in the tag, and the click reads the tag back.
            if (!gameInfo.isPking() && !gameInfo.isStart()) {
                leftSend?.visibility = View.INVISIBLE
            } else {
                // 有人占坑了
                if (left.uid == UserSession.currentUid()) {
                    leftSend?.visibility = View.INVISIBLE
                } else {
                    leftSend?.visibility = View.VISIBLE
                    leftSend?.tag = left
                    leftSend?.setOnClickListener {
                        sendGift(leftSend?.tag as PlayerInfo)
                    }
                }
            }
        } else {

            // Tapping an empty seat asks to join alpha's camp at this seat, and this works in any
            // phase.
            leftAvatar?.setOnClickListener { handleAccept(gameInfo, gameInfo.alphaCamp?.campCode, pos) }
            leftAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            leftAvatar?.setImageResource(R.drawable.start_user_df)
            helper?.setText(R.id.left_gift_amount, "")
            ImageLoader2.loadDrawable(
                    activity,
                    leftMedalImg,
                    ImageLoader2.resourceRef(R.drawable.trans)
            )


            helper?.setText(R.id.pking_left_name, "")
            leftSend?.visibility = View.INVISIBLE
            leftLeave?.visibility = View.GONE

        }
    }


    /**
     * Mirror of handlerLeftView for the bravo camp. It uses the right-side views and the
     * accept_user_df empty-seat image.
     */
    private fun handleRightView(
            right: PlayerInfo?,
            rightAvatar: ImageView?,
            rightMedalImg: ImageView?,
            helper: BaseViewHolder?,
            gameInfo: GameInfo,
            pos: Int?
    ) {
        var rightSend = helper?.getViewOrNull<View>(R.id.right_send)
        var rightLeave = helper?.getViewOrNull<View>(R.id.right_leave)
        if (right != null) {
            rightAvatar?.apply {
                this.scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener(null)
            }
            ImageLoader2.load(activity, rightAvatar, right.avatar)
            ImageLoader2.load(activity, rightMedalImg, right.medalImg)
            helper?.setText(R.id.pking_right_name, right.nickname)
            if (right.totalPrice > 0) {
                helper?.setText(R.id.right_gift_amount, "" + right.totalPrice)
            } else {
                helper?.setText(R.id.right_gift_amount, "0")
            }

            if (gameInfo.isLaunchPk()) {
                if (right.uid == UserSession.currentUid() || PKManager.getInstance()
                                .isAdmin(UserSession.currentUid())
                ) {
                    rightLeave?.visibility = View.VISIBLE
                    rightLeave?.setOnClickListener { rightLeave(it, right) }
                }
            } else {
                rightLeave?.visibility = View.GONE
            }

            if (!gameInfo.isPking() && !gameInfo.isStart()) {
                rightSend?.visibility = View.INVISIBLE
            } else {
                // 有人占坑了
                if (right.uid == UserSession.currentUid()) {
                    rightSend?.visibility = View.INVISIBLE
                } else {
                    rightSend?.visibility = View.VISIBLE
                    rightSend?.tag = right
                    rightSend?.setOnClickListener {
                        sendGift(rightSend?.tag as PlayerInfo)
                    }
                }
            }
        } else {

            rightAvatar?.setOnClickListener {
                handleAccept(gameInfo, gameInfo.bravoCamp?.campCode, pos)
            }
            rightAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            rightAvatar?.setImageResource(R.drawable.accept_user_df)
            helper?.setText(R.id.right_gift_amount, "")
            ImageLoader2.loadDrawable(
                    activity,
                    rightMedalImg,
                    ImageLoader2.resourceRef(R.drawable.trans)
            )
            helper?.setText(R.id.pking_right_name, "")
            rightSend?.visibility = View.INVISIBLE
            rightLeave?.visibility = View.GONE
        }
    }

    /**
     * Left and right leave buttons both go through the same request.
     */
    private fun leftLeave(view: View, info: PlayerInfo) {
        room_addObserverLeave(view, info)
    }

    private fun rightLeave(view: View, info: PlayerInfo) {
        room_addObserverLeave(view, info)
    }

    /**
     * The uid is that of the seated player, which may be someone else when an admin removes them.
     * A null PKManager game id returns without sending anything.
     */
    private fun room_addObserverLeave(view: View, info: PlayerInfo) {
        addObserver(
                PKRequests.playLeaveV2(
                        PKManager.getInstance()
                                .pkGameInfo?.gameId ?: return, info.uid
                ).subscribeWith(LeaveSeatCallback(view))
        )
    }


    /**
     * When the global giftDialogDisabled flag is set, the gift event is posted at once. Otherwise
     * a confirmation dialog is shown first, and its callback posts the event whatever code and
     * data it returns. Unlimited-gift games post EventGiftUnlimited with the uid. Other games post
     * EventSendGift with the game's gift id, or 0.
     */
    fun sendGift(player: PlayerInfo) {
        if (AppState.giftDialogDisabled.get()) {
            if (gameInfo?.isUnlimitGift() == true) {
                EventDispatcher.post(EventGiftUnlimited(player.uid))
            } else {
                EventDispatcher.post(EventSendGift(player, gameInfo?.giftId ?: 0))
            }
        } else {
            PkSendGiftMessageDialog.create(1000, "").apply {
                show(this@PKingboxMultiDialogV2InRoom.childFragmentManager, "PkSendGiftMessageDialog")
                setCallback { code, data ->

                    if (gameInfo?.isUnlimitGift() == true) {
                        EventDispatcher.post(EventGiftUnlimited(player.uid))
                    } else {
                        EventDispatcher.post(EventSendGift(player, gameInfo?.giftId ?: 0))
                    }
                }
            }
        }
    }


    /**
     * The chosen seat and camp are stored on PKManager, with null becoming 0, before either path
     * reaches acceptPk.
     */
    fun handleAccept(gameInfo: GameInfo, campCode: Int?, pos: Int?) {

        PKManager.getInstance().seat = pos ?: 0
        PKManager.getInstance().campCode = campCode ?: 0

        // Logged only when PKManager already has a newPkGameInfo.
        if (PKManager.getInstance().newPkGameInfo != null) Logger.i(
                "PKingboxMultiDialogV2InRoom handleAccept gameId : %s,  campCode: %s, seat:  %s",
                PKManager.getInstance().newPkGameInfo?.gameId,
                PKManager.getInstance().campCode,
                PKManager.getInstance().seat
        )

        /**
         * 如果没有坐下来，先坐下来
         */
        if (AppState.roomOwnerId != UserSession.currentUid()
                && RoomManager.getSeatInfo(UserSession.currentUid()) == null
        ) {
            // A viewer who is neither the room owner nor holding a room seat must first confirm
            // taking one. If the context is not a FragmentActivity, nothing happens.
            if (context is FragmentActivity) {
                PkMessageDialog.show(
                        this, -1001
                ) { requestCode, data ->
                    val allocSeat = RoomManager.getEmptySeatIndex()
                    // -1 from getEmptySeatIndex means no room seat is free, so only a toast is
                    // shown.
                    if (allocSeat == -1) {
                        ToastUtils.showShort(R.string.no_seat)
                    } else {
                        //请求上麦
                        addObserver(
                                MaiMaiAgent.roomSeatMemberUpdate(
                                        UserSession.currentUid(),
                                        UserSession.currentUid(),
                                        allocSeat,
                                        1
                                )
                                        .subscribeWith(object : ResponseCallback<HttpResponse<OnRoomSeatRsp>>() {
                                            override fun onFailure(e: BaseException) {
                                                if (!e.showServerMsg()) {
                                                    ToastUtils2.show(e.message)
                                                }

                                            }

                                            override fun onSuccess(it: HttpResponse<OnRoomSeatRsp>) {
                                                // The seat-change event is posted before acceptPk.
                                                // Any exception here, such as the activity cast
                                                // failing, is dropped without a message.
                                                try {
                                                    Logger.tag("MaiMaiAgent")
                                                            .d("/room/seat/member/update %s", it)
                                                    EventSeatChanged.post(true)

                                                    PKManager.getInstance().acceptPk(
                                                            activity as BaseActivity,
                                                            disposeComposite
                                                    ) { code, data ->
                                                        if (code == 200) {
                                                            userAdapter?.notifyDataSetChanged()
                                                        }
                                                    }
                                                } catch (ignored: Throwable) {
                                                }
                                            }
                                        })
                        )
                    }

                }

            }
        } else {
            // The room owner and already-seated users accept directly. On code 200 the seat rows
            // are rebound from the current gameInfo.
            PKManager.getInstance().acceptPk(
                    activity as BaseActivity,
                    disposeComposite
            ) { code, data ->
                if (code == 200) {
                    userAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Factory that puts the GameInfo into the arguments bundle under "gameInfo", which onCreate
     * reads back.
     */
    companion object RoomFactory {
        private const val TAG = "BugHammerDialogFragment"

        @JvmStatic
        fun newInstance(info: GameInfo?): PKingboxMultiDialogV2InRoom {
            val args = Bundle()
            // A null info is stored as-is, and onCreate then leaves gameInfo null.
            args.putSerializable("gameInfo", info)
            val fragment = PKingboxMultiDialogV2InRoom()
            fragment.arguments = args
            return fragment
        }
    }
}
