/*
 * Shows a centered, non-dismissable dialog for a two-camp gift PK: the gift totals, a split
 * progress bar with an animated spark, the top three ranked avatars per side, and four rows of
 * paired seats. A GameInfo arrives through the fragment arguments and is later replaced by
 * EventPkStatus events; each replacement reruns update(), which redraws the rank, gift icons,
 * progress and seat rows from that one shared field. Countdown and result events change only the
 * timer text. Taps on seats either post gift events on the bus or go to PKManager to join or
 * accept the PK, first asking for a room seat when needed.
 */
package com.melnotia.maimai.pk

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.EventGiftUnlimited
import com.melnotia.maimai.events.EventPkLeftTime
import com.melnotia.maimai.events.EventPkOverStatus
import com.melnotia.maimai.events.EventPkStatus
import com.melnotia.maimai.events.EventSendGift
import com.melnotia.maimai.module.gift.GiftCache
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.net.model.pk.PlayerInfo
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.view.PkingProgressView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The gameInfo field is the single source that every setup method and the inner UserAdapter read.
 * So a new EventPkStatus only has to replace it and call update().
 */
class PKingbox2Dialog : BaseDialogFragment() {
    /**
     * Kept so onDestroyView can stop the spark animation started in setupAnim.
     */
    var frameAnimation: AnimationDrawable? = null
    /**
     * Null until the arguments supply one or the first EventPkStatus arrives. The setup methods
     * skip their work while it is null.
     */
    var gameInfo: GameInfo? = null
    /**
     * Created on the first setupPkUserInfo call and reused by later updates, which only call
     * notifyDataSetChanged on it.
     */
    var userAdapter: UserAdapter? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touches outside the dialog do not close it. In this code the close button's PKManager
        // call is the way out.
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout's own
        // background is visible.
        window?.setBackgroundDrawable(ColorDrawable(0))
        val params = window?.attributes
        params?.gravity = Gravity.CENTER

        window?.attributes = params
        return dialog
    }

    override fun onStart() {
        super.onStart()

        val window = dialog?.window
        // The window is sized to wrap its content. This is done after super.onStart(), once the
        // dialog's window exists.
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // The "gameInfo" key matches the one written in newInstance. If the key is missing,
            // gameInfo stays null.
            val info = bundle.getSerializable("gameInfo")
            if (info != null) {
                gameInfo = info as GameInfo?
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pkbox2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun bindMessages(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeLeave(text: EventPkLeftTime) {
        // While PKManager reports that the result is being calculated, countdown ticks are
        // ignored. This keeps them from overwriting the calculating text set by setupCaling. For
        // example, a leftTime of 15 is shown as "15".
        if (!PKManager.getInstance().isCalPkResult) {
            val view = view?.findViewById<TextView>(R.id.leave_time)
            view?.text = "" + text.leftTime
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameInfoNotify(eventPkStatus: EventPkStatus) {
        Logger.d("==onGameInfoNotify==, onGameInfoNotify=%s", eventPkStatus.gameInfo)
        // Events can arrive after the view is gone. This guard keeps update() from calling
        // requireView() on a destroyed view.
        if (activity != null && view != null) {
            gameInfo = eventPkStatus.gameInfo
            update()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkRsult(eventPkOverStatus: EventPkOverStatus?) {
        if (activity != null && view != null) {
            Logger.d("==eventPkOverStatus==, eventPkOverStatus=%s", eventPkOverStatus)
            setupCaling()
        }
    }

    private fun setupCaling() {
        // The timer text is replaced only while the result is being calculated. Otherwise the
        // countdown text is left as it is.
        if (PKManager.getInstance().isCalPkResult) {
            val view = requireView().findViewById<TextView>(R.id.leave_time)
            view?.text = ResourceUtils.getString(R.string.pk_cal)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the frame animation when the view is torn down, so it does not keep running for
        // views that are no longer shown.
        if (frameAnimation != null) {
            frameAnimation!!.stop()
        }
    }

    private fun setupView() {
        ImageLoader2.load(context, requireView().findViewById<ImageView>(R.id.layout_pk_bg), ImageLoader2.resourceUri(R.drawable.pkbg2))
        // update() fills in the data first. setupCaling then runs, so a PK that is already
        // calculating shows its text straight away.
        update()
        setupCaling()
        setupAnim()
        setListener()
    }

    private fun setListener() {
        val view = requireView().findViewById<SafeImageView>(R.id.close_pk)
        // Closing goes through PKManager rather than dismiss(), which leaves PKManager to decide
        // how the box goes away.
        view?.setOnClickListener { PKManager.getInstance().closePkingBox() }
    }

    private fun setupAnim() {
        val imageView = requireView().findViewById<SafeImageView>(R.id.gift_spark)
        imageView?.setBackgroundResource(R.drawable.pk_fire)
        // The cast works only because pk_fire, set as the background on the line above, is an
        // animation-list drawable.
        val frameAnimationT = requireView().findViewById<SafeImageView>(R.id.gift_spark)?.background as AnimationDrawable
        frameAnimation = frameAnimationT
        frameAnimationT!!.start()
    }

    /**
     * Returns true when the given uid sits in any seat of the current room's seat map. It returns
     * false when there is no room info.
     */
    private fun isUserInRoom(uid:Long):Boolean{
        run outer@{
            if (RoomManager.getRoomInfo() != null) {
                for (seat in RoomManager.getRoomInfo().mSeatUserInfos.entries) {
                    if (seat.value.lUid == uid) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun update() {
        // Without an activity, the image loads and view lookups below have no context to use, so
        // the whole redraw is skipped.
        if (activity == null) {
            return
        }
        setupRank()
        setupGameInfo()
        setupProgress()
        setupPkUserInfo()
    }

    private fun setupProgress() {
        // Gift totals are written only while the PK is running or started and both camps exist.
        // The bar position is recalculated in both branches.
        if (gameInfo?.isPking == true || gameInfo?.isStart == true) {
            if (gameInfo != null && gameInfo!!.alphaCamp != null && gameInfo!!.bravoCamp != null) {
                val leftGiftCount = requireView().findViewById<PowerTextView>(R.id.gift_left_count)
                leftGiftCount?.text = "" + gameInfo!!.alphaCamp.totalPrice
                val rightGiftCount = requireView().findViewById<PowerTextView>(R.id.gift_right_count)
                rightGiftCount?.text = "" + gameInfo!!.bravoCamp.totalPrice
            }
            updateProgress()
        } else {
            updateProgress()
        }
    }

    private fun setupPkUserInfo() {
        // The adapter is bound once to the recycler with a linear layout. Later calls only refresh
        // its four fixed rows.
        if (userAdapter == null) {
            userAdapter = UserAdapter()
            userAdapter!!.bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.pk_user_container))
        }
        userAdapter!!.notifyDataSetChanged()
    }

    private fun setupGameInfo() {
        if (gameInfo != null) {
            // Both camps use the same gift icon, looked up in the cache by giftId. If the gift is
            // not cached, the icons are left unchanged.
            val gift = GiftCache.getGift(gameInfo!!.giftId)
            if (gift != null) {
                ImageLoader2.load(activity, requireView().findViewById<View>(R.id.left_gift) as ImageView, gift.gUrl)
                ImageLoader2.load(activity, requireView().findViewById<View>(R.id.right_gift) as ImageView, gift.gUrl)
            }
            // For unlimited-gift games, PKManager's giftUrl is loaded after the cached icon, so it
            // replaces that icon on both sides.
            if (gameInfo!!.isUnlimitGift) {
                ImageLoader2.load(activity, requireView().findViewById<View>(R.id.left_gift) as ImageView, PKManager.getInstance().giftUrl)
                ImageLoader2.load(activity, requireView().findViewById<View>(R.id.right_gift) as ImageView, PKManager.getInstance().giftUrl)
            }
        }
    }

    private fun setupRank() {
        try {
            // The top three ranking avatars come from the starter's list. With fewer than three
            // entries, the IndexOutOfBoundsException ends the block at the first missing index.
            // For example, a two-entry list fills k1 and k2 and leaves k3 as it was.
            val leftRank = gameInfo?.starter?.rankingList
            if (leftRank != null) {
                ImageLoader2.loadWithPlaceholder(activity, requireView().findViewById<PowerImageView>(R.id.k1), leftRank!!.get(0).avatar, R.drawable.kongtouxiang)
                ImageLoader2.loadWithPlaceholder(activity, requireView().findViewById<PowerImageView>(R.id.k2), leftRank!!.get(1).avatar, R.drawable.kongtouxiang)
                ImageLoader2.loadWithPlaceholder(activity, requireView().findViewById<PowerImageView>(R.id.k3), leftRank!!.get(2).avatar, R.drawable.kongtouxiang)
            }
        } catch (e: IndexOutOfBoundsException) {

        }

        try {
            // The accepter's list fills kk1 to kk3 in the same way. Here any Throwable is caught,
            // not just an index error.
            val rightRank = gameInfo?.accepter?.rankingList
            if (rightRank != null) {
                ImageLoader2.loadWithPlaceholder(activity, requireView().findViewById<PowerImageView>(R.id.kk1), rightRank!!.get(0).avatar, R.drawable.kongtouxiang)
                ImageLoader2.loadWithPlaceholder(activity, requireView().findViewById<PowerImageView>(R.id.kk2), rightRank!!.get(1).avatar, R.drawable.kongtouxiang)
                ImageLoader2.loadWithPlaceholder(activity, requireView().findViewById<PowerImageView>(R.id.kk3), rightRank!!.get(2).avatar, R.drawable.kongtouxiang)
            }
        } catch (e: Throwable) {

        }

    }

    private fun updateProgress() {
        // The calculation runs in a posted block so that it uses the progress view's measured
        // width. The block looks up the view and gameInfo again because either may be gone by the
        // time it runs.
        val pkingProgress = requireView().findViewById<PkingProgressView>(R.id.pking_progress)
        pkingProgress?.post {
            val fireView = view?.findViewById<SafeImageView>(R.id.gift_spark) ?: return@post
            val progress = gameInfo ?: return@post
            val fireLayoutPs = fireView.layoutParams as FrameLayout.LayoutParams
            val width = pkingProgress.width

            // The split starts at half the width. It changes only when both camps exist and their
            // combined total is not zero.
            var leftWidth = width / 2f
            // While the PK is being launched, the bar stays centered whatever the camp totals are.
            if (progress.isLaunchPk) {
                val leftGiftCount = requireView().findViewById<PowerTextView>(R.id.gift_left_count)
                leftGiftCount.width = leftWidth.toInt()
                if (RtlUtils.isRtl()) {
                    // In RTL layouts the same offset becomes a right margin, so the spark mirrors
                    // its LTR position.
                    fireLayoutPs.setMargins(0, 0, getLeft(width, leftWidth).toInt(), 0)
                } else {
                    fireLayoutPs.setMargins(getLeft(width, leftWidth).toInt(), 0, 0, 0)
                }
            } else if (progress.isPking || progress.isStart) {
                val alphaCamp = progress.alphaCamp
                val bravoCamp = progress.bravoCamp
                // Split the bar by the left camp's share of the total gift value; stays centered while both are zero
                if (alphaCamp != null && bravoCamp != null
                        && !(alphaCamp.totalPrice == 0
                                && bravoCamp.totalPrice == 0)) {
                    // For example, a width of 300, alpha 200 and bravo 100 give 300 × 200 / 300 =
                    // 200. The left count view becomes 200 wide and the spark sits at the 200
                    // boundary. In any state other than launching, PK-ing or started, nothing is
                    // moved.
                    leftWidth = width * alphaCamp.totalPrice.toFloat() / ((alphaCamp.totalPrice + bravoCamp.totalPrice) * 1f)
                }

                val leftGiftCount = requireView().findViewById<PowerTextView>(R.id.gift_left_count)
                leftGiftCount.width = leftWidth.toInt()
                if (RtlUtils.isRtl()) {
                    fireLayoutPs.setMargins(0, 0, getLeft(width, leftWidth).toInt(), 0)
                } else {
                    fireLayoutPs.setMargins(getLeft(width, leftWidth).toInt(), 0, 0, 0)
                }
            }
        }
    }

    /**
     * Centers the 18dp spark on the split point and clamps it to the range [0, width − 18dp]. With
     * 18dp = 54px and a width of 300: a leftWidth of 200 gives 173; a leftWidth of 10 gives −17,
     * which becomes 0; a leftWidth of 300 gives 273, which becomes 246.
     */
    private fun getLeft(width: Int, leftWidth: Float): Float {
        var left = leftWidth - ResourceUtils.dpToPx(18f) / 2
        val maxLeft = (width - ResourceUtils.dpToPx(18f)).toFloat()
        if (left > maxLeft) {
            left = maxLeft
        }
        if (left < 0) {
            left = 0f
        }
        return left
    }

    /**
     * Fills the left half of one row, for either a seated player or an empty seat. Views are
     * recycled, so each branch resets the listener, scale type and text that the other branch
     * sets.
     */
    private fun handlerLeftView(left: PlayerInfo?, pkingLeftAvatar: ImageView?, leftMedalImg: ImageView?, helper: BaseViewHolder?, item: GameInfo, seat: Int?) {
        val leftSend = helper?.getViewOrNull<View>(R.id.left_send)
        if (left != null) {
            // Removes a join listener that this recycled avatar may still hold from an empty-seat
            // binding.
            pkingLeftAvatar?.setOnClickListener(null)
            pkingLeftAvatar?.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader2.load(activity, pkingLeftAvatar, left.avatar)
            ImageLoader2.load(activity, leftMedalImg, left.medalImg)
            helper?.setText(R.id.pking_left_name, left.nickname)
            // A total of zero or less is shown as "0".
            if (left.totalPrice > 0) {
                helper?.setText(R.id.left_gift_amount, "" + left.totalPrice)
            } else {
                helper?.setText(R.id.left_gift_amount, "0")
            }
            if (item.isPking || item.isStart) {
                // In type 3 the left send button is shown only when the starter's room is the
                // user's room. handleRightView uses the opposite test, so only one side can
                // receive gifts. Type 4 allows gifts to anyone except the current user.
                if (item.type == 3) {
                    // Users can never send a gift to themselves, in either PK type.
                    if (left.uid == UserSession.getUid()) {
                        leftSend?.visibility = View.INVISIBLE
                    } else if (item.starter.roomId == AppState.roomId) {
                        leftSend?.visibility = View.VISIBLE
                        // The player is stored as the button's tag, and the click listener
                        // captures the same player for sendGift.
                        leftSend?.tag = left
                        leftSend?.setOnClickListener { v -> sendGift(left) }
                    } else {
                        leftSend?.visibility = View.INVISIBLE
                    }
                } else if (item.type == 4) {
                    if (left.uid == UserSession.getUid()) {
                        leftSend?.visibility = View.INVISIBLE
                    } else {
                        leftSend?.visibility = View.VISIBLE
                        leftSend?.tag = left
                        leftSend?.setOnClickListener { v -> sendGift(left) }
                    }
                } else {
                    // PK types other than 3 and 4 never show a send button.
                    leftSend?.visibility = View.INVISIBLE
                }
            } else {
                leftSend?.visibility = View.INVISIBLE         }
        } else {
            // An empty seat becomes a join target. In type 3 the left side is joinable only when
            // the starter's room is the user's room, and the right side only when it is not.
            // Every other type allows joining either side.
            if (item.type == 3) {
                if (item.starter.roomId == AppState.roomId) {
                    pkingLeftAvatar?.setOnClickListener { v -> handleAccept(item, item.alphaCamp?.campCode ,seat) }
                    pkingLeftAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    pkingLeftAvatar?.setImageResource(R.drawable.start_user_df)
                } else {
                    // The non-joinable side in type 3 shows a plain placeholder with no click
                    // listener. Any listener left from a filled seat was cleared only in the
                    // seated branch.
                    pkingLeftAvatar?.setImageResource(R.drawable.user_pk_avatar)
                }
            } else {
                pkingLeftAvatar?.setOnClickListener { v -> handleAccept(item, item.alphaCamp?.campCode,seat) }
                pkingLeftAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                pkingLeftAvatar?.setImageResource(R.drawable.start_user_df)
            }
            // Clears the amount, medal and name that a recycled row may still show from a seated
            // player.
            helper?.setText(R.id.left_gift_amount, "")
            ImageLoader2.load(activity, leftMedalImg, ImageLoader2.resourceUri(R.drawable.trans))
            helper?.setText(R.id.pking_left_name, "")
            leftSend?.visibility = View.INVISIBLE
        }
    }

    /**
     * Mirrors handlerLeftView for the bravo side. The main difference is that in type 3 the right
     * side uses the opposite room test, so it is active only when the starter's room is not the
     * user's room.
     */
    private fun handleRightView(right: PlayerInfo?,
                                rightAvatar: ImageView?,
                                rightMedalImg: ImageView?,
                                helper: BaseViewHolder?,
                                item: GameInfo,
                                seat: Int?) {
        val rightSend = helper?.getViewOrNull<View>(R.id.right_send)
        if (right != null) {
            // Removes any join listener left on this recycled avatar from an empty-seat binding.
            rightAvatar?.setOnClickListener(null)
            rightAvatar?.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader2.load(activity, rightAvatar, right.avatar)
            ImageLoader2.load(activity, rightMedalImg, right.medalImg)
            helper?.setText(R.id.pking_right_name, right.nickname)
            if (right.totalPrice > 0) {
                helper?.setText(R.id.right_gift_amount, "" + right.totalPrice)
            } else {
                helper?.setText(R.id.right_gift_amount, "0")
            }
            if (item.isPking || item.isStart) {
                if (item.type == 3) {
                    // The current user cannot send to themselves. Otherwise, in type 3 the right
                    // button is shown only outside the starter's room.
                    if (right.uid == UserSession.getUid()) {
                        rightSend?.visibility = View.INVISIBLE
                    } else if (item.starter.roomId != AppState.roomId) {
                        rightSend?.visibility = View.VISIBLE
                        rightSend?.tag = right
                        rightSend?.setOnClickListener { v -> sendGift(right) }
                    } else {
                        rightSend?.visibility = View.INVISIBLE
                    }
                } else if (item.type == 4) {
                    if (right.uid == UserSession.getUid()) {
                        rightSend?.visibility = View.INVISIBLE
                    } else {
                        rightSend?.visibility = View.VISIBLE
                        rightSend?.tag = right
                        rightSend?.setOnClickListener { v -> sendGift(right) }
                    }
                } else {
                    rightSend?.visibility = View.INVISIBLE
                }
            } else {
                rightSend?.visibility = View.INVISIBLE            }
        } else {
            if (item.type == 3) {
                if (item.starter.roomId != AppState.roomId) {
                    // The bravo camp's code is passed so that handleAccept records the side the
                    // user chose.
                    rightAvatar?.setOnClickListener { v -> handleAccept(item ,item.bravoCamp?.campCode , seat) }
                    rightAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    rightAvatar?.setImageResource(R.drawable.accept_user_df)
                } else {
                    rightAvatar?.setImageResource(R.drawable.user_pk_avatar)
                }
            } else {
                rightAvatar?.setOnClickListener { v -> handleAccept(item, item.bravoCamp?.campCode, seat) }
                rightAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                rightAvatar?.setImageResource(R.drawable.accept_user_df)
            }
            // Resets the name, amount and medal for an empty right seat.
            helper?.setText(R.id.right_gift_amount, "")
            ImageLoader2.load(activity, rightMedalImg, ImageLoader2.resourceUri(R.drawable.trans))
            helper?.setText(R.id.pking_right_name, "")
            rightSend?.visibility = View.INVISIBLE
        }
    }

    /**
     * Posts a gift event for the player, after a confirmation dialog unless noGiftConfirm is set.
     * Unlimited-gift games post EventGiftUnlimited with the uid. All other games post
     * EventSendGift with giftId, or 0 when gameInfo is null.
     */
    fun sendGift(player: PlayerInfo) {
        if (!AppState.noGiftConfirm.get()) {
            val dialog = PkSendGiftMessageDialog.create(1000, "")
            dialog.show(childFragmentManager, "PkSendGiftMessageDialog")
            // The callback posts the event whatever code and result it receives. It reads gameInfo
            // when it runs, so a game updated while the dialog was open decides the event type.
            dialog.setCallback { code, result ->
                if (gameInfo != null && gameInfo!!.isUnlimitGift) {
                    EventBus.post(EventGiftUnlimited(player.uid))
                } else {
                    EventBus.post(EventSendGift(player, gameInfo?.giftId ?: 0L))
                }
            }
        } else {
            if (gameInfo != null && gameInfo!!.isUnlimitGift) {
                EventBus.post(EventGiftUnlimited(player.uid))
            } else {
                EventBus.post(EventSendGift(player, gameInfo?.giftId ?: 0L))
            }
        }
    }

    /**
     * Records the chosen seat and camp in the PKManager singleton, each defaulting to 0, before
     * either path runs. Later steps read them from there.
     */
    fun handleAccept(gameInfo: GameInfo,campCode: Int? , seat:Int?) {
        PKManager.getInstance().seat = seat ?: 0
        PKManager.getInstance().campCode = campCode ?: 0
        PKManager.getInstance().newPkGameInfo?.let {
            Logger.i("PKingBox2Dialog handleAccept gameId : %s,  campCode: %s, seat:  %s", it.gameId, PKManager.getInstance().campCode , PKManager.getInstance().seat)
        }
        // A user who neither owns the room nor has a seat is first asked to take one. The PK is
        // accepted directly by the owner or a seated user.
        if (AppState.roomOwnerId != UserSession.getUid() && RoomManager.getSeatInfo(UserSession.getUid()) == null) {
            // The seat prompt is shown only when the context is a FragmentActivity. Otherwise the
            // tap does nothing more than the values stored above.
            if (context is FragmentActivity) {
                PkMessageDialog.show(this, -1001) { code, result ->
                    val index = RoomManager.getEmptySeatIndex()
                    // An index of −1 means the room has no empty seat, so a toast is shown and no
                    // request is sent.
                    if (index == -1) {
                        ToastUtils.showShort(R.string.no_seat)
                        return@show
                    }
                    // Asks the server to put the current user into the empty seat at that index.
                    // The subscription is added to the base's disposables, and RoomSeatObserver
                    // handles the reply.
                    addObserver(MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), index, 1).subscribeWith(RoomSeatObserver(this@PKingbox2Dialog)))
                }
            }
        } else {
            // Only a requestCode of 200 refreshes the rows. Any other code, or null, leaves the
            // seat rows as they are.
            PKManager.getInstance().acceptPk(activity as BaseActivity, disposeComposite) { requestCode, result ->
                if (requestCode != null && requestCode == 200) {
                    userAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Always shows four rows. Each item is a seat index from 0 to 3, used to look up that seat in
     * both camps.
     */
    inner class UserAdapter : PTBaseAdapter<Int, BaseViewHolder>(R.layout.pk_user_item, listOf(0, 1, 2, 3)) {
        override fun convert(helper: BaseViewHolder?, item: Int?) {
            val game = gameInfo
            val pkingLeftAvatar = helper?.getViewOrNull<ImageView>(R.id.pking_left_avatar)
            val pkingRightAvatar = helper?.getViewOrNull<ImageView>(R.id.pking_right_avatar)

            val leftMedalImg = helper?.getViewOrNull<ImageView>(R.id.leftMedalImg)
            val rightMedalImg = helper?.getViewOrNull<ImageView>(R.id.rightMedalImg)
            // Without a game, the row keeps whatever it showed before.
            if (game != null) {
                // A missing camp or seat entry gives null, which sends that half of the row down
                // the empty-seat path.
                val left = game.alphaCamp?.seats?.get(item)
                val right = game.bravoCamp?.seats?.get(item)
                handlerLeftView(left, pkingLeftAvatar, leftMedalImg, helper, game ,item)
                handleRightView(right, pkingRightAvatar, rightMedalImg, helper, game ,item)
            }
        }
    }

    companion object {
        /**
         * This tag is not read by any code in this class.
         */
        private const val TAG = "BugHammerDialogFragment"

        @JvmStatic
        fun newInstance(gameInfo: GameInfo?): PKingbox2Dialog {
            val box = PKingbox2Dialog()
            val bundle = Bundle()
            bundle.putSerializable("gameInfo", gameInfo)
            box.arguments = bundle
            return box
        }
    }
}
