/*
 * Drives the ludo join screen, which shows the balances, the entry price, the start button and a
 * horizontal row of seats. All of it is drawn from the shared `info` object held by `LudoManager`.
 * `initView` re-reads that object when the view is created, whenever an `UpdateMainEvent` arrives,
 * and after each successful request. Tapping a seat leads to a join (with a gold check), a profile
 * view or a kick. Start, join and kick all go through `requestInfo`, which lets one request run at
 * a time and stores the returned info before redrawing.
 */
package com.melnotia.maimai.ludo.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mylhyl.circledialog.params.ItemsParams
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.ludo.utils.LudoEvent
import com.melnotia.maimai.ludo.api.LudoApi
import com.melnotia.maimai.ludo.LudoManager
import com.melnotia.maimai.ludo.R
import com.melnotia.maimai.ludo.bean.LudoInfo
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.CircleDialogFactory
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.roomManager.RoomManager
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LudoJoinFragment : BaseFragment() {

    private var seatAdapter: PTBaseAdapter<Int, BaseViewHolder>? = null
    /**
     * Set when `requestInfo` starts a call and cleared only in `onFinish`; while it is true,
     * further start, join or kick taps are silently dropped.
     */
    private var isRequesting = false

    override fun getLayoutId(): Int {
        return R.layout.ludo_fragment_join
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `initData` builds the seat adapter and loads the seat list first, so the
        // `notifyDataSetChanged` at the end of `initView` has an adapter to refresh.
        initData()
        initView()
    }

    /**
     * Redraws from whatever info the manager currently holds; it runs on the main thread because
     * it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMainEvent(updateMainEvent: LudoEvent.UpdateMainEvent) {
        initView()
    }

    private fun initView() {
        val info = LudoManager.getInstance().info
        // The ticket row appears only when `useTicket` is exactly true; a null info or a null flag
        // hides it.
        if (info?.useTicket == true) {
            view?.findViewById<FrameLayout>(R.id.layout_ticket)?.visibility = View.VISIBLE
            view?.findViewById<IconTextLayout>(R.id.itl_ticket)?.setText(
                info.ticketBalance.toString())
        } else {
            view?.findViewById<FrameLayout>(R.id.layout_ticket)?.visibility = View.GONE
        }
        view?.findViewById<IconTextLayout>(R.id.itl_balance)?.setText(
                info?.balance.toString())
        view?.findViewById<IconTextLayout>(R.id.itl_income)?.setText(
                info?.todayIncome.toString())

        // A null or non-positive amount counts as free; in that case the price label text changes
        // but `itl_select_gold` keeps its previous value.
        if ((info?.amount ?: 0) > 0) {
            view?.findViewById<TextView>(R.id.tv_price)?.text =
                ResourceUtils.getString(R.string.ludo_price)
            view?.findViewById<IconTextLayout>(R.id.itl_select_gold)?.setText(
                info?.amount.toString())
        } else {
            view?.findViewById<TextView>(R.id.tv_price)?.text =
                ResourceUtils.getString(R.string.ludo_free)
        }

        // Only the starter gets the start label, and the button becomes clickable only with at
        // least two entries in `playerMap`; with one entry it shows the wait background and its
        // listener is removed.
        if (info?.starterUid == UserSession.getUid()) {
            view?.findViewById<PowerTextView>(R.id.btn_start)?.text =
                ResourceUtils.getString(R.string.ludo_start)
            if ((info.playerMap?.size ?: 0) >= 2) {
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.ludo_create_btn)
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setOnClickListener {
                    startLudo()
                }
            } else {
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.ludo_join_wait_btn)
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setOnClickListener(null)
            }
        } else {
            view?.findViewById<PowerTextView>(R.id.btn_start)?.text =
                ResourceUtils.getString(R.string.ludo_wait_start)
            view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.ludo_join_wait_btn)
            view?.findViewById<PowerTextView>(R.id.btn_start)?.setOnClickListener(null)
        }
        // The seat list passed to the adapter in `initData` is not replaced here; this refresh
        // rebinds the cells so `convert` picks up the latest `playerMap`.
        seatAdapter?.notifyDataSetChanged()
    }

    private fun startLudo() {
        LudoManager.getInstance().log("start ludo")
        val observable = LudoApi.startLudo()
        requestInfo(observable)
    }

    /**
     * `camp` is the seat key of the tapped empty seat, and it is passed unchanged to the join
     * request.
     */
    private fun joinLudoWithGold(camp: Int) {
        LudoManager.getInstance().log("joinLudoWithGold: $camp")
        val info = LudoManager.getInstance().info
        // Only an amount of exactly 0 skips the gold check; a null info is not equal to 0 and
        // falls through to `isGoldEnough`.
        if (info?.amount == 0) {
            joinLudo(camp)
            return
        }
        if (LudoManager.getInstance().isGoldEnough) {
            joinLudo(camp)
        } else {
            // The dialog shows the price. Its checkbox listener calls `joinLudo` whatever the box
            // state, and a checked box first calls `markNoRemind` on the manager.
            PTPowerDialog.newInstance(activity)
                .setContent(
                    ResourceUtils.getString(
                        R.string.ludo_spend_gold_join,
                        "${LudoManager.getInstance().info?.amount}"
                    )
                )
                .setCheckBox(
                    R.string.dice_hide_reminder,
                    true,
                    object : PTPowerDialog.OnCheckBoxListener {
                        override fun onCheck(isChecked: Boolean?) {
                            if (isChecked == true) {
                                LudoManager.getInstance()
                                    .markNoRemind()
                            }
                            joinLudo(camp)
                        }
                    })
                .setCancelText(R.string.cancel)
                .setSureText(R.string.ok)
                .showDialog()
        }
    }

    private fun joinLudo(camp: Int) {
        LudoManager.getInstance().log("joinLudo: $camp")
        val observable = LudoApi.joinLudo(camp)
        requestInfo(observable)
    }

    private fun kickLudo(uid: Long) {
        LudoManager.getInstance().log("kickLudo: $uid")
        val observable = LudoApi.kickLudo(uid)
        requestInfo(observable)
    }

    /**
     * Shared by start, join and kick. It shows progress, subscribes, and registers the
     * subscription through `addObserver`; on success the response data replaces the manager's info
     * and the screen is redrawn.
     */
    private fun requestInfo(observable: Observable<HttpResponse<LudoInfo>>) {
        if (isRequesting) return
        isRequesting = true

        showPregress()
        addObserver(
            observable.subscribeWith(object : ResponseCallback<HttpResponse<LudoInfo>>() {
                override fun onSuccess(ludoInfo: HttpResponse<LudoInfo>?) {
                    super.onSuccess(ludoInfo)
                    dismissPregress()
                    // `ludoInfo?.data` may be null, and it is stored as-is; `initView` then
                    // renders the null-info branches.
                    LudoManager.getInstance().setInfo(ludoInfo?.data)
                    initView()
                }

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    dismissPregress()
                    // Error code 11000 gets a dialog with the `not_enough_pay` text and a recharge
                    // button that opens the recharge screen; any other error shows the server's
                    // own message.
                    if (e?.getmErrCode() == 11000) {
                        PTPowerDialog.newInstance(activity)
                            .setContent(R.string.not_enough_pay)
                            .setCancelText(R.string.cancel)
                            .setSureButton(R.string.recharge) {
                                ProfileNavigator.openRecharge(activity)
                            }
                            .showDialog()
                    } else
                        e?.showServerMsg()
                }

                override fun onFinish() {
                    super.onFinish()
                    // The flag is reset here rather than in `onSuccess` or `onFailure`, so the
                    // next tap is accepted once the call has ended either way.
                    isRequesting = false
                }
            })
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A request still in flight may have left the progress indicator showing, so it is
        // dismissed when the view goes away.
        dismissPregress()
    }

    private fun initData() {
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view?.findViewById<RecyclerView>(R.id.rcv_seat)?.layoutManager = manager
        view?.findViewById<RecyclerView>(R.id.rcv_seat)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every seat except the last gets a 30 dp right gap. For example, with 4
                    // seats, positions 0–2 get the gap and position 3 does not; with no adapter
                    // the count is 0, so no position matches −1 and every cell gets the gap.
                    if (parent.getChildAdapterPosition(view) != (seatAdapter?.itemCount ?: 0) - 1) {
                        outRect.right = ResourceUtils.dpToPx(30f)
                    }
                }
            })
        // Adapter items are seat keys (`Int`); each cell looks its player up in the manager's
        // current `playerMap` at bind time instead of storing player data.
        seatAdapter =
            object : PTBaseAdapter<Int, BaseViewHolder>(R.layout.ludo_item_join_player) {
                override fun convert(holder: BaseViewHolder?, item: Int?) {
                    super.convert(holder, item)
                    val info = LudoManager.getInstance().info
                    val ludoUser = info?.playerMap?.get(item)
                    val ivUser = holder?.getViewOrNull<ImageView>(R.id.iv_user)
                    val ivSelect = holder?.getViewOrNull<ImageView>(R.id.iv_select)
                    // A missing player or a uid of 0 or below marks the seat as empty, so both the
                    // avatar and the badge are hidden.
                    if ((ludoUser?.uid ?: 0L) <= 0L) {
                        ivSelect?.visibility = View.GONE
                        ivUser?.visibility = View.GONE
                    } else {
                        ivUser?.visibility = View.VISIBLE
                        ImageLoader2.load(context, ivUser, ludoUser?.avatar, R.drawable.ic_mine_avatar)
                        // The starter's seat always gets the owner badge. Other occupied seats get
                        // the manager badge only when the viewer is in the room, is a manager, or
                        // is the starter; otherwise they show no badge.
                        if (info?.starterUid == ludoUser?.uid) {
                            ivSelect?.visibility = View.VISIBLE
                            ivSelect?.setImageResource(R.mipmap.ludo_ic_roomowner)
                        } else if (RoomManager.isInRoom() || RoomManager.isManager() || info?.starterUid == UserSession.getUid()) {
                            ivSelect?.visibility = View.VISIBLE
                            ivSelect?.setImageResource(R.mipmap.ludo_ic_manager)
                        } else {
                            ivSelect?.visibility = View.GONE
                        }
                    }
                }
            }
        seatAdapter?.bindToRecyclerView(view?.findViewById<RecyclerView>(R.id.rcv_seat))
        val info = LudoManager.getInstance().info
        // The adapter holds the `seats` list taken from the info present at this moment; a null
        // info passes null.
        seatAdapter?.setNewInstance(info?.seats)
        seatAdapter?.setOnItemClickListener { _, _, position ->
            val item = seatAdapter?.getItem(position)
            val ludoUser = LudoManager.getInstance().info?.playerMap?.get(item)
            // Tapping an empty seat tries to join it, using the seat key as the camp. Tapping your
            // own seat does nothing.
            if ((ludoUser?.uid ?: 0L) <= 0L) {
                item?.let { joinLudoWithGold(it) }
            } else if (ludoUser?.uid == UserSession.getUid()) {
                // do nothing
            } else {
                // A viewer who is not in the room, not a manager and not the starter goes straight
                // to the tapped player's profile; anyone else gets a menu.
                if (!RoomManager.isInRoom()
                    && !RoomManager.isManager()
                    && LudoManager.getInstance().info?.starterUid != UserSession.getUid()
                ) {
                    ProfileNavigator.openProfile(activity, ludoUser?.uid ?: 0)
                } else {
                    // The menu item ids 1 and 2 are matched by the `when` below: 1 opens the
                    // profile and 2 kicks the player.
                    val items: MutableList<ItemsParams> =
                        ArrayList()
                    items.add(
                        ItemsParams(
                            ResourceUtils.getString(R.string.ludo_profile),
                            1
                        )
                    )
                    items.add(
                        ItemsParams(
                            ResourceUtils.getString(R.string.ludo_kick_out),
                            2
                        )
                    )
                    // The fragment's context is cast to `FragmentActivity` for the dialog factory.
                    CircleDialogFactory.create(context as FragmentActivity?)
                        .setItems(items) { _, item, _ ->
                            when (item.id) {
                                1 -> {
                                    ProfileNavigator.openProfile(activity, ludoUser?.uid ?: 0)
                                }
                                2 -> {
                                    // The kick request uses the tapped player's uid, or 0 when the
                                    // player has since disappeared from `playerMap`.
                                    kickLudo(ludoUser?.uid ?: 0)
                                }
                            }
                        }
                        .setNegative(ResourceUtils.getString(R.string.cancel), null)
                        .show()
                }
            }
        }
    }

}
