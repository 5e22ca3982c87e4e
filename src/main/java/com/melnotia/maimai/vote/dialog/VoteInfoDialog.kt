/*
 * Shows the current vote held in VoteManager.instance.voteInfo: a title with an optional
 * countdown, the user's vote count, a ranked candidate list, and an end-vote button when the vote
 * allows it. Setup runs in onActivityCreated as initView, initData, then initListener. Tapping a
 * candidate posts a GiftEvent.SendGift through the event bus, after a confirmation dialog unless
 * the user chose to hide it. VoteNotify messages update the shared voteInfo state and the rank
 * list, and close the dialog once the state is neither 1 nor 2. A Timer lowers voteInfo.countDown
 * in place each second until onDestroyView cancels it.
 */
package com.melnotia.maimai.vote.dialog

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.common.storage.PrefStorage
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.events.GiftEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.SimpleTimerTask
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.VoteManager
import com.melnotia.maimai.vote.api.VoteApi
import com.melnotia.maimai.vote.adapter.VoteRankAdapter
import com.melnotia.maimai.vote.bean.VoteUser
import com.melnotia.maimai.vote.notify.VoteNotify
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer

class VoteInfoDialog : BaseDialog() {
    private var titleTv: TextView? = null
    private var endVoteBtn: View? = null
    private var myVoteTv: TextView? = null
    private var userRcv: RecyclerView? = null
    private var userAdapter: VoteRankAdapter? = null
    private var titleString: String? = null
    /**
     * Holds the only countdown timer this dialog starts; cancelTimer clears it before a new one is
     * created and again when the view is destroyed.
     */
    private var countTimeTimer: Timer? = null

    override fun getLayoutId(): Int=R.layout.dialog_vote_info

    override fun getWidth(): Int =ResourceUtils.dp2px(328f)

    override fun canceledOnTouchOutside(): Boolean =true
    override fun isTransparent(): Boolean =true
    override fun bindMessages(): Boolean =true

    /**
     * initListener must follow initData, because userAdapter is created in initData; in the other
     * order the item click listener would be set on a null adapter and never attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView(){
        titleTv=findViewById(R.id.tv_vote_title)
        endVoteBtn=findViewById(R.id.btn_vote_end)
        myVoteTv=findViewById(R.id.tv_vote_myvote)
        userRcv=findViewById(R.id.rcv_vote_ranklist)
    }
    private fun initData(){
        titleString=ResourceUtils.getString(R.string.vote)
        titleTv?.text=titleString
        // The button shows only when canFinish is exactly true, so a null voteInfo hides it.
        endVoteBtn?.visibility = if (VoteManager.instance.voteInfo?.canFinish == true) {View.VISIBLE} else {View.GONE}
        VoteManager.instance.voteInfo?.let {
            // The countdown runs only when userControl is false; otherwise the title stays plain.
            if (!it.userControl) {
                cancelTimer()

                // Shows the remaining vote time in the title, ticking once per second
                val timerTask = object : SimpleTimerTask() {
                    override fun onSuccess() {
                        val voteInfo = VoteManager.instance.voteInfo
                        // Example: state 2 and countDown 75 give format "mm:ss", the title gets
                        // "(01:15)" from 75000 ms, and countDown drops to 74; any other state, or
                        // zero, restores the plain title while the timer keeps ticking.
                        if (voteInfo != null && voteInfo.state == 2 && voteInfo.countDown > 0) {
                            // countDown is in seconds, so from 3600 up the hours field is needed;
                            // below 3600 mm:ss is used.
                            val format = if (voteInfo.countDown>=3600) "HH:mm:ss" else "mm:ss"
                            titleTv?.text = titleString + " (" + DateUtils.formatTime(voteInfo.countDown * 1000L, format, DateUtils.DEFAULT_TIME_ZONE) + ")"
                            // This changes the shared voteInfo object, so the remaining time is
                            // not kept separately in this dialog.
                            voteInfo.countDown -= 1
                        }else{
                            titleTv?.text=titleString
                        }
                    }
                }
                countTimeTimer=Timer()
                // Delay 0 makes the first tick immediate, then one tick every 1000 ms at a fixed
                // rate.
                countTimeTimer?.scheduleAtFixedRate(timerTask,0,1000)
            }
        }

        myVoteTv?.text=ResourceUtils.getString(R.string.my_vote_nums,VoteManager.instance.voteInfo?.myVote.toString())
        userRcv?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Every item except the last one gets a bottom gap
                if (position != (userAdapter?.itemCount ?: 0) - 1) {
                    outRect.bottom = ResourceUtils.dp2px(10f)
                }
            }
        })
        userAdapter=VoteRankAdapter()
        userAdapter?.bindToRecyclerView(userRcv)
        // The list starts from voteInfo's rankList and is replaced later by each matching
        // VoteNotify.
        userAdapter?.setNewInstance(VoteManager.instance.voteInfo?.rankList)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        cancelTimer()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressNotify(voteNotify: VoteNotify) {
        val voteInfo = VoteManager.instance.voteInfo
        // Notifications for another gameId are ignored.
        if (voteInfo != null && voteInfo.gameId == voteNotify.gameId) {
            voteInfo.state = voteNotify.state
            userAdapter?.setNewInstance(voteNotify.rankList)
            // Setting state above also drives the title timer, which stops showing the countdown
            // once the state is no longer 2.
            if (voteNotify.state != 2 && voteNotify.state != 1) {
                dismissAllowingStateLoss()
            }
        }
    }
    private fun sendGiftToUser(voteUser: VoteUser?) {
        val voteInfo = VoteManager.instance.voteInfo
        val targets: ArrayList<Long> = ArrayList()
        targets.add(voteUser?.uid ?: 0L)
        // The gift amount is fixed at 1, and the target list holds only the tapped user's uid.
        val toPost = GiftEvent.SendGift(
            voteInfo?.voteGiftId ?: 0L,
            1,
            targets,
            RoomManager.getRoomId()
        )
        // Sending happens through the posted event, not through a direct call from this dialog.
        EventBus.post(toPost)
    }

    private fun initListener(){
        userAdapter?.setOnItemClickListener { adapter, view, position ->
            val voteInfo = VoteManager.instance.voteInfo
            // Clicks only act in state 1 or 2; && binds tighter than ||, so a null voteInfo
            // returns first.
            if (voteInfo == null || voteInfo.state != 1 && voteInfo.state != 2) {
                return@setOnItemClickListener
            }
            val voteUser: VoteUser? = userAdapter?.getItem(position) as VoteUser?
            val num = voteInfo.myVote
            // Reaching the user's own limit exactly already blocks.
            if (num >= (VoteManager.instance.voteInfo?.perVoteNum?: Int.MAX_VALUE)) {
                ToastUtils2.show(R.string.vote_reach_limit)
                return@setOnItemClickListener
            }

            // The stored flag defaults to false, so the confirmation appears until the user ticks
            // the hide box.
            val openHidePrompt = PrefStorage[KEY_VOTE_SEND_GIFT, false] as Boolean
            if (!openHidePrompt) {
                PTPowerDialog.newInstance(this.activity)
                    .setContent(R.string.sure_send_gift)
                    .setCheckBox(R.string.dice_hide_reminder, true,
                        object : PTPowerDialog.OnCheckBoxListener {
                            override fun onCheck(isCheck: Boolean?) {
                                // A null check value is stored as false; once true is stored,
                                // later taps send the gift straight away.
                                PrefStorage.put(KEY_VOTE_SEND_GIFT, isCheck ?: false)
                            }
                        })
                    .setCancelText(R.string.cancel)
                    .setSureButton(R.string.ok, View.OnClickListener {
                        sendGiftToUser(voteUser)
                    }).showDialog()
            } else {
                sendGiftToUser(voteUser)
            }
        }
        findViewById<View>(R.id.btn_vote_close)?.setOnClickListener(View.OnClickListener {
            dismissAllowingStateLoss()
        })
        // Ending the vote always goes through a confirmation dialog first.
        endVoteBtn?.setOnClickListener(View.OnClickListener { confirmAbortVote() })
    }

    private fun confirmAbortVote() {
        PTPowerDialog.newInstance(this.activity)
            .setTitle(ResourceUtils.getString(R.string.if_abort_vote))
            .setCancelText(ResourceUtils.getString(R.string.cancel))
            .setSureButton(ResourceUtils.getString(R.string.ok),
                View.OnClickListener { abortVote() })
            .showDialog()
    }

    private fun abortVote() {
        // On success the dialog closes; on failure it stays open and shows the error message only
        // if one is present.
        addObserver(VoteApi.abortVote(object : ResponseCallback<HttpResponse<Any>>() {
            override fun onSuccess(response: HttpResponse<Any>?) {
                ToastUtils2.show(R.string.succeed)
                dismissAllowingStateLoss()
            }

            override fun onFailure(e: BaseException?) {
                if (!TextUtils.isEmpty(e?.message)) {
                    ToastUtils2.show(e?.message)
                }
            }

        }))
    }

    /**
     * purge drops the cancelled tasks, and setting null makes initData build a new Timer, since a
     * cancelled java.util.Timer cannot schedule again.
     */
    private fun cancelTimer(){
        countTimeTimer?.cancel()
        countTimeTimer?.purge()
        countTimeTimer=null
    }

    companion object{
        private const val TAG="VoteInfoDialog"
        private const val KEY_VOTE_SEND_GIFT="KEY_VOTE_SEND_GIFT"

        /**
         * Returns early only if a visible VoteInfoDialog is already registered under TAG; an
         * invisible one does not stop a new instance from being shown.
         */
        fun show(supportFragmentManager: FragmentManager?) {
            val fragment = supportFragmentManager?.findFragmentByTag(TAG)
            if (fragment != null && fragment is VoteInfoDialog && fragment.isVisible()) {
                return
            }
            VoteInfoDialog().apply {
                arguments = Bundle()
            }.showAllowingStateLoss(supportFragmentManager, TAG)
        }
    }
}
