/*
 * Shows a bottom-sheet dialog for starting a vote: the user picks at least two competitors, a
 * gift, a per-user vote limit and an end time, then submits them with VoteApi.createVote. Option
 * labels come from the vote config held by VoteManager, and the chosen entries are stored as
 * indexes into those config lists. initView must run before initListener, because the listeners
 * use the adapter, footer view and image view it creates. On submit the indexes are turned back
 * into config values, the request is sent, and the dialog closes when the request finishes.
 */
package com.melnotia.maimai.vote.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.gift.GiftCache
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.VoteManager
import com.melnotia.maimai.vote.api.VoteApi
import com.melnotia.maimai.vote.adapter.VoteCreateUserAdapter
import com.melnotia.maimai.vote.bean.VoteUser

class VoteCreateDialog : BaseDialog() {
    override fun getLayoutId() = R.layout.dialog_vote_create
    private var userRcv: RecyclerView? = null
    private var userAdapter: VoteCreateUserAdapter? = null
    private var selectGiftIv: ImageView? = null
    private var selectNumTv: TextView? = null
    private var selectDeadlineTv: TextView? = null

    /**
     * Gift id sent with the request; it stays 0 when no default or cached gift had an image and
     * the user picked none, which blocks submission.
     */
    private var selectGiftId: Long = 0
    /**
     * Index into perVoteNumList and selectNumList, not the vote count itself.
     */
    private var selectNum = 0
    /**
     * Index into endAfterSecondList and selectTimeList, not a number of seconds.
     */
    private var selectDeadline = 0

    /**
     * Display labels matched by position to perVoteNumList, so an index chosen in the picker can
     * be used on both lists.
     */
    private var selectNumList = ArrayList<String>()
    /**
     * Display labels matched by position to endAfterSecondList, used the same way as
     * selectNumList.
     */
    private var selectTimeList = ArrayList<String>()

    private var footerView: View? = null

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    /**
     * Views are found before listeners are attached, since initListener reads userAdapter,
     * footerView and selectGiftIv.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        userRcv = findViewById(R.id.rcv_vote_user)
        selectGiftIv = findViewById(R.id.iv_vote_gift)
        selectNumTv = findViewById(R.id.tv_vote_num)
        selectDeadlineTv = findViewById(R.id.tv_vote_deadline)

        val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        userRcv?.layoutManager = layoutManager
        userRcv?.addItemDecoration(object : RecyclerView.ItemDecoration() {})

        userAdapter = VoteCreateUserAdapter()
        userAdapter?.bindToRecyclerView(userRcv)

        footerView = LayoutInflater.from(mActivity).inflate(R.layout.footer_vote_competitor, null)
        // The add-competitor view sits at the front of the horizontal user list; tapping it opens
        // the competitor picker.
        userAdapter?.setHeaderView(footerView!!, 0, 0)

        // Prefer the configured default gift, otherwise fall back to the first cached gift
        val defaultGift = VoteManager.instance.voteInfo?.voteConfig?.voteDefaultGift
        // A gift id is taken only together with a non-empty image URL, so the id and the shown
        // image always describe the same gift.
        if (!TextUtils.isEmpty(defaultGift?.picture)) {
            selectGiftId = defaultGift!!.gid
            ImageLoader2.load(mActivity, selectGiftIv, defaultGift.picture, R.drawable.ic_gift_default)
        } else {
            val gift = ListUtils.get(GiftCache.getGifts(), 0)?.gift
            if (!TextUtils.isEmpty(gift?.gUrl)) {
                selectGiftId = gift!!.gid
                ImageLoader2.load(mActivity, selectGiftIv, gift.gUrl, R.drawable.ic_gift_default)
            }
        }
    }

    private fun initListener() {
        footerView?.setOnClickListener {
            // The current user list is handed to the picker, and the list it returns replaces the
            // adapter's data as a whole.
            VoteCompetitorDialog.show(childFragmentManager, userAdapter?.data as ArrayList<VoteUser>?, object : VoteCompetitorDialog.OnCompetitorSelectListener {
                override fun onUserSelected(userList: ArrayList<VoteUser>) {
                    userAdapter?.setNewInstance(userList)
                }
            })
        }

        userAdapter?.addChildClickViewIds(R.id.btn_item_delete)
        userAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btn_item_delete) {
                // Removing a user here lowers the count checked in createVote, so going below two
                // blocks submission again.
                userAdapter?.remove(position)
            }
        }

        findViewById<View>(R.id.layout_vote_gift)?.setOnClickListener {
            VoteGiftDialog.show(childFragmentManager, object : VoteGiftDialog.OnGiftClickListener {
                override fun onGiftClick(gift: Gift?) {
                    gift?.let {
                        // A null gift from the picker leaves both the id and the image as they
                        // were.
                        selectGiftId = it.gid
                        ImageLoader2.load(mActivity, selectGiftIv, it.gUrl, R.drawable.ic_gift_default)
                    }
                }
            })
        }

        selectNumList.clear()
        VoteManager.instance.voteInfo?.voteConfig?.perVoteNumList?.let {
            for ((index, num) in it.withIndex()) {
                // Int.MAX_VALUE in the config means no limit; it is shown as the no-limit label
                // but still sent as Int.MAX_VALUE.
                if (num == Int.MAX_VALUE) {
                    selectNumList.add(ResourceUtils.getString(R.string.no_limit))
                } else {
                    selectNumList.add(num.toString())
                }
                if (index == selectNum) {
                    selectNumTv?.text = selectNumList[0]
                }
            }
        }

        selectTimeList.clear()
        VoteManager.instance.voteInfo?.voteConfig?.endAfterSecondList?.let {
            for ((index, deadline) in it.withIndex()) {
                // A deadline of 0 is shown as the manual-abort label. For example,
                // endAfterSecondList [0, 3600] gives the labels manual abort and
                // DateUtils.format(3600), and picking the second entry later sends 3600.
                if (deadline == 0) {
                    selectTimeList.add(ResourceUtils.getString(R.string.manual_abort))
                } else {
                    selectTimeList.add(DateUtils.format(deadline))
                }
                if (index == selectDeadline) {
                    selectDeadline = 0
                    selectDeadlineTv?.text = selectTimeList[0]
                }
            }
        }

        findViewById<View>(R.id.layout_vote_num)?.setOnClickListener {
            PTPowerDialog.with(activity)
                .setTitle(ResourceUtils.getString(R.string.votes_per_user))
                .setSingleItems(selectNumList, selectNum, object : PTPowerDialog.OnSingleListener {
                    override fun onSelect(integer: Int?) {
                        integer?.let {
                            // The picker returns a position, which is stored as is and later used
                            // to look up the real value in createVote.
                            selectNum = it
                            selectNumTv?.text = selectNumList[it]
                        }
                    }
                })
                .setCancelText(ResourceUtils.getString(R.string.cancel))
                .setSureText(ResourceUtils.getString(R.string.ok))
                .showDialog()
        }

        findViewById<View>(R.id.layout_vote_deadline)?.setOnClickListener {
            PTPowerDialog.with(activity)
                .setTitle(ResourceUtils.getString(R.string.end_time))
                .setSingleItems(selectTimeList, selectDeadline, object : PTPowerDialog.OnSingleListener {
                    override fun onSelect(integer: Int?) {
                        integer?.let {
                            // Same as the vote-limit picker: only the index is kept here.
                            selectDeadline = it
                            selectDeadlineTv?.text = selectTimeList[it]
                        }
                    }
                })
                .setCancelText(ResourceUtils.getString(R.string.cancel))
                .setSureText(ResourceUtils.getString(R.string.ok))
                .showDialog()
        }


        findViewById<View>(R.id.btn_vote_create)?.setOnClickListener {
            createVote()
        }
    }

    private fun createVote() {
        val userIds = userAdapter?.userIds
        // A null id list counts as size 0, so having no users or only one user shows the
        // at-least-two toast and stops here.
        if ((userIds?.size ?: 0) < 2) {
            ToastUtils2.show(R.string.select_least_2user)
            return
        }

        if (selectGiftId <= 0) {
            ToastUtils2.show(R.string.please_select_gift)
            return
        }

        showProgress()
        // Stored indexes are turned back into config values here; if the config is missing, 0 is
        // sent.
        val voteNum = VoteManager.instance.voteInfo?.voteConfig?.perVoteNumList?.get(selectNum) ?: 0
        val deadline = VoteManager.instance.voteInfo?.voteConfig?.endAfterSecondList?.get(selectDeadline) ?: 0
        // The subscription goes to addObserver rather than being kept in a local variable.
        addObserver(VoteApi.createVote(userIds, selectGiftId, voteNum, deadline).subscribeWith(object :
            ResponseCallback<HttpResponse<Any>>() {
            override fun onSuccess(response: HttpResponse<Any>?) {
                ToastUtils2.show(R.string.succeed)
                VoteManager.instance.refresh()
            }

            override fun onFailure(e: BaseException?) {
                // Failures without a message show no toast.
                if (!TextUtils.isEmpty(e?.message)) {
                    ToastUtils2.show(e?.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                // Dismissal happens in onFinish rather than in onSuccess or onFailure, so it does
                // not depend on which result came back.
                dismissAllowingStateLoss()
            }
        }))
    }

    override fun canceledOnTouchOutside(): Boolean = true

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun isTransparent(): Boolean = true

    companion object {
        private const val TAG = "VoteCreateDialog"
        /**
         * If a visible VoteCreateDialog is already registered under TAG, nothing happens;
         * otherwise a new instance is shown in a way that allows state loss.
         */
        fun show(supportFragmentManager: FragmentManager?) {
            val fragment = supportFragmentManager?.findFragmentByTag(TAG)
            if (fragment is VoteCreateDialog && fragment.isVisible) {
                return
            }

            VoteCreateDialog().showAllowingStateLoss(supportFragmentManager, TAG)
        }
    }
}
