/*
 * Shows a bottom-anchored sheet of room games in a four-column grid and sends a tap on a tile to
 * the matching game launcher. Callers go through show, which either refreshes a dialog that is
 * already visible or builds a new one whose game list and highlighted type travel in the fragment
 * arguments. Each RoomGame carries an integer type that picks its label and icon when it is built
 * and also picks the branch taken on click, so the two when blocks must agree on the numbers.
 * After creation the adapter is built first, then filled, then the window is styled, and any tap
 * dismisses the dialog.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.GoldDrawFragment
import com.melnotia.maimai.components.BigWinnerComponentUtils as BigWinnerHelper
import com.melnotia.maimai.components.CarComponentUtils as CarGameHelper
import com.melnotia.maimai.components.DiceComponentUtils as DiceGame
import com.melnotia.maimai.components.VegetableComponentUtils as FoodGameHelper
import com.melnotia.maimai.components.ModuleLauncher as GameLauncher
import com.melnotia.maimai.components.LudoComponentUtils as LudoGame
import com.melnotia.maimai.components.RedPackageComponentUtils as LuckyGoldHelper
import com.melnotia.maimai.components.LuckyNumberComponentUtils as LuckyNumberGame
import com.melnotia.maimai.components.VoteComponentUtils as VoteGame
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.airdrop.ui.AirdropDialog as AirDropDialog
import com.melnotia.maimai.baijia.BJFragment
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.utils.ViewAnimUtils as ViewUtils

class RoomGameDialog : BaseDialogFragment() {

    /**
     * A single game tile whose type code decides its label and icon, made Parcelable so a list of
     * tiles can be stored in the fragment arguments and restored with them.
     */
    class RoomGame : Parcelable {

        /**
         * Type codes 2 to 16 are known; any other value, including the default 0, leaves name
         * empty and drawableId 0.
         */
        var type: Int = 0
        var drawableId: Int = 0
        var name: String? = ""

        /**
         * Looks up the localized name and drawable for the type; for example type 7 gives the dice
         * string and the dice icon, while an unknown type falls through with no match.
         */
        constructor(type: Int) {
            this.type = type
            when (type) {
                2 -> {
                    this.name = ResourceUtils.getString(R.string.room_lottery)
                    drawableId = R.drawable.laohuji
                }
                3 -> {
                    this.name = ResourceUtils.getString(R.string.room_tarot)
                    this.drawableId = R.drawable.ic_room_tarot
                }
                4 -> {
                    this.name = ResourceUtils.getString(R.string.room_roulette)
                    this.drawableId = R.drawable.ic_room_roulette
                }
                5 -> {
                    this.name = ResourceUtils.getString(R.string.pk)
                    this.drawableId = R.drawable.pkicon
                }
                6 -> {
                    this.name = ResourceUtils.getString(R.string.redpack_luckygolds)
                    this.drawableId = R.drawable.ic_room_game_redpackage
                }
                7 -> {
                    this.name = ResourceUtils.getString(R.string.dice)
                    this.drawableId = R.drawable.ic_room_game_dice
                }
                8 -> {
                    this.name = ResourceUtils.getString(R.string.vote)
                    this.drawableId = R.drawable.ic_room_game_vote
                }
                9 -> {
                    this.name = ResourceUtils.getString(R.string.lucky_foods)
                    this.drawableId = R.drawable.ic_room_game_vegetable
                }
                10 -> {
                    this.name = ResourceUtils.getString(R.string.racing)
                    this.drawableId = R.drawable.saiche
                }
                11 -> {
                    this.name = ResourceUtils.getString(R.string.gold_draw)
                    this.drawableId = R.drawable.ic_wheel
                }
                12 -> {
                    this.name = ResourceUtils.getString(R.string.lucky_number)
                    this.drawableId = R.drawable.ic_room_game_luckynumber
                }
                13 -> {
                    this.name = ResourceUtils.getString(R.string.bigwin_finalwinner)
                    this.drawableId = R.drawable.ic_room_game_bigwinner
                }
                14 -> {
                    this.name = ResourceUtils.getString(R.string.Baccarat)
                    this.drawableId = R.drawable.bj_icon
                }
                15 -> {
                    this.name = ResourceUtils.getString(R.string.ludo)
                    this.drawableId = R.drawable.ic_room_game_ludo
                }
                16 -> {
                    this.name = ResourceUtils.getString(R.string.air_drop_title)
                    drawableId = R.drawable.ic_room_game_airdrop
                }
            }
        }

        /**
         * Reads fields in the same order writeToParcel writes them; the type goes to the primary
         * constructor, and the parceled drawableId and name then overwrite the values looked up
         * from resources.
         */
        constructor(parcel: Parcel) : this(parcel.readInt()) {
            drawableId = parcel.readInt()
            name = parcel.readString()
        }

        /**
         * The write order of type, drawableId and name must match the read order in the Parcel
         * constructor, or the fields come back shifted.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeInt(type)
            parcel?.writeInt(drawableId)
            parcel?.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion object CREATOR exposes it as the static CREATOR field that the
         * Android Parcelable machinery looks up when unparceling.
         */
        companion object CREATOR : Parcelable.Creator<RoomGame> {
            override fun createFromParcel(parcel: Parcel): RoomGame {
                return RoomGame(parcel)
            }

            /**
             * Returns an array of nulls of the requested size for the framework to fill.
             */
            override fun newArray(size: Int): Array<RoomGame?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The game type whose icon spins; null or a type not in the list means no tile rotates.
     */
    private var rotateType: Int? = null
    /**
     * Comes from the arguments in onCreate and is handed to the adapter in onActivityCreated.
     */
    private var roomGames: ArrayList<RoomGame>? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: PTBaseAdapter<RoomGame, BaseViewHolder>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Both keys are checked separately, so a missing key leaves that field at null instead of
        // failing.
        if (bundle != null && bundle.containsKey(KEY_GAMES)) {
            this.roomGames = bundle.getParcelableArrayList(KEY_GAMES)
        }
        if (bundle != null && bundle.containsKey(KEY_ROTATE_TYPE)) {
            this.rotateType = bundle.getInt(KEY_ROTATE_TYPE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_room_game, container, false)
    }

    /**
     * The adapter must exist before setGameData runs, since setGameData does nothing to a null
     * adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        setGameData(this.roomGames, this.rotateType)
        initWindow()
    }

    /**
     * Makes the dialog a full-width, content-high sheet on the bottom edge with a transparent
     * background and no dimming behind it.
     */
    private fun initWindow() {
        val window = dialog?.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        window?.setBackgroundDrawable(ColorDrawable(0))
        val attributes = window?.attributes
        attributes?.windowAnimations = R.style.DialogBottomShow
        attributes?.dimAmount = 0.0f
        attributes?.gravity = Gravity.BOTTOM
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        // Four tiles per row; the number of rows grows with the size of the game list.
        recyclerView = findViewById(R.id.rcv_room_game) as RecyclerView?
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        adapter = object : PTBaseAdapter<RoomGame, BaseViewHolder>(R.layout.item_dialog_room_game) {
            // Views are recycled, so every bind must set both the rotating and the still state
            // rather than only the rotating one.
            override fun convert(helper: BaseViewHolder?, item: RoomGame?) {
                bindGame(helper, item)
            }

            protected fun bindGame(helper: BaseViewHolder?, item: RoomGame?) {
                super.convert(helper, item)
                val ivIcon = helper?.getViewOrNull<ImageView>(R.id.iv_bottom_game_icon)
                val tvTitle = helper?.getViewOrNull<TextView>(R.id.tv_bottom_game_name)
                if (ivIcon != null) {
                    ivIcon.setImageResource(item?.drawableId!!)
                }
                tvTitle?.setText(item?.name)
                // Compares against the dialog's current rotateType each time a tile binds, so a
                // later setGameData call changes which tile spins once the tiles bind again.
                if (item?.type == rotateType){
                    ViewUtils.rotate(ivIcon, 5)
                } else {
                    // Stops any spin left over from a tile this holder showed earlier and puts the
                    // icon back upright.
                    ivIcon?.clearAnimation()
                    ivIcon?.rotation = 0f
                }
            }
        }
        adapter?.bindToRecyclerView(this.recyclerView)
        // Passes the dialog itself so the static click handler can reach its adapter, activity and
        // dismissal.
        adapter?.setOnItemClickListener { adapter, view, position ->
            onGameClick(this, adapter, view, position)
        }
    }

    /**
     * Called from show on a dialog that is already visible; rotateType is set before the new list
     * goes in, so tiles bound from that list use the new highlighted type.
     */
    fun setGameData(games: ArrayList<RoomGame>?, rotateType: Int?) {
        this.rotateType = rotateType
        adapter?.setNewInstance(games)
    }

    companion object {
        private const val TAG = "RoomGameDialog"
        private const val KEY_GAMES = "games"
        private const val KEY_ROTATE_TYPE = "rotateType"

        /**
         * Does nothing when the fragment manager is null; otherwise at most one visible instance
         * is kept under TAG.
         */
        fun show(fragmentManager: FragmentManager?, roomGames: ArrayList<RoomGame>, rotateType: Int) {
            fragmentManager ?: return
            val fragment = fragmentManager.findFragmentByTag(TAG)
            var dialog: RoomGameDialog?
            if (fragment is RoomGameDialog) {
                dialog = fragment
                if (dialog.isVisible) {
                    dialog.setGameData(roomGames, rotateType)
                    return
                }
            }
            dialog = RoomGameDialog()
            val bundle = Bundle()
            // The data goes into arguments rather than straight into fields so onCreate can read
            // it back after the fragment is recreated.
            bundle.putParcelableArrayList(KEY_GAMES, roomGames)
            bundle.putInt(KEY_ROTATE_TYPE, rotateType)
            dialog.arguments = bundle
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }

        /**
         * 点击跳转
         */
        private fun onGameClick(
            mDialog: RoomGameDialog, adapter: BaseQuickAdapter<*, *>, view: View, position: Int
        ) {
            // The item is read from the dialog's own adapter by position, and the passed adapter
            // and view are not used; an unknown or missing type matches no branch, but the dialog
            // is still dismissed.
            when (mDialog.adapter?.getItem(position)?.type) {
                5 -> {
                    // Only the branches for types 2 to 6 log an analytics event; the others only
                    // open their game.
                    GameLauncher.openPkSquare(mDialog.activity, 0)
                    EventTracker.logEvent("Click_Pk")
                }
                2 -> {
                    GameLauncher.toggleLottery(mDialog.activity, 0)
                    EventTracker.logEvent("Click_Dreamvoice")
                }
                3 -> {
                    GameLauncher.toggleTarot()
                    EventTracker.logEvent("Click_Tarot")
                }
                4 -> {
                    GameLauncher.openRoulette()
                    EventTracker.logEvent("Click_Luckywheel")
                }
                6 -> {
                    LuckyGoldHelper.createRedPackage()
                    EventTracker.logEvent("Click_LuckyGold_Send")
                }
                7 -> {// 掷骰子
                    DiceGame.openDice()
                }
                8 -> {// 投票
                    VoteGame.openVote()
                }
                9 -> {// 幸运美食
                    FoodGameHelper.openVegetable()
                }
                10 -> {// 开启赛车
                    CarGameHelper.openCar()
                }
                // Shown on the host activity's fragment manager rather than on this dialog's, so
                // dismissing this dialog just afterwards does not remove it.
                11 -> {// 抽抽乐
                    GoldDrawFragment.newInstance()
                        .showAllowingStateLoss(
                            mDialog.activity?.supportFragmentManager, "GoldDrawFragment"
                        )
                }
                12 -> {// 幸运数字
                    LuckyNumberGame.openLuckyNumber()
                }
                13 -> {// 大赢家
                    BigWinnerHelper.openBigWinner()
                }
                14 -> {// 百家乐
                    BJFragment.newInstance()
                        .showAllowingStateLoss(mDialog.activity?.supportFragmentManager, "BJFragment")
                }
                15 -> {// 飞行棋
                    LudoGame.openLudo()
                }
                // Built from this dialog's context, read before the dismissal below.
                16 -> {//空投
                    AirDropDialog(mDialog.context).showDialog()
                }
            }
            // Runs after every branch, so each tap closes the game sheet whether or not a game
            // opened.
            mDialog.dismissAllowingStateLoss()
        }
    }
}
