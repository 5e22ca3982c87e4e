/*
 * Shows a bottom-anchored dialog with a lucky number leaderboard fetched from LuckyNumberApi. The
 * first three entries go into header slots, each with an avatar, nick, coin amount and gender
 * badge. Entries from the fourth onward go into the adapter's list. The header and its view
 * references are built before the request is sent, so the response can be written into them.
 * Tapping an avatar in either area opens that user's profile.
 */
package com.melnotia.maimai.luckynumber.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.luckynumber.R
import com.melnotia.maimai.luckynumber.adapter.LuckyNumberRankAdapter
import com.melnotia.maimai.luckynumber.bean.ActivityRank
import com.melnotia.maimai.luckynumber.api.LuckyNumberApi
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 幸运数字排行榜
 */
class LuckyNumberRankDialog : BaseDialog() {

    /**
     * These stay null until initRankList runs from onActivityCreated.
     */
    private var rankAdapter: LuckyNumberRankAdapter? = null
    private var rankRecycler: RecyclerView? = null

    /**
     * Header slot views for ranks 1 to 3, found in initRankList and filled by bindTopRank.
     */
    private var top1Avatar: ImageView? = null
    private var top1Name: TextView? = null
    private var top1Sex: PowerImageView? = null
    private var top1Coin: IconTextLayout? = null

    private var top2Name: TextView? = null
    private var top2Avatar: ImageView? = null
    private var top2Sex: PowerImageView? = null
    private var top2Coin: IconTextLayout? = null

    private var top3Name: TextView? = null
    private var top3Avatar: ImageView? = null
    private var top3Sex: PowerImageView? = null
    private var top3Coin: IconTextLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.luckynumber_dialog_rank
    }

    /**
     * Pins the window to the bottom of the screen and applies the bottom show animation style.
     */
    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initRankList must come before loadRanks so the header references are set when the
        // response is rendered.
        initRankList()
        loadRanks()
    }

    /**
     * 初始化排行榜列表
     */
    private fun initRankList() {
        rankRecycler = findViewById(R.id.rcv_rank)
        rankAdapter = LuckyNumberRankAdapter().apply {
            bindToRecyclerView(rankRecycler)
            addChildClickViewIds(R.id.iv_item_avatar)
            // Only the avatar child is registered, so this branch is the only one reached, and a
            // missing item falls back to uid 0L.
            setOnItemChildClickListener { _, view, position ->
                val rank = rankAdapter?.getItem(position)
                when (view.id) {
                    R.id.iv_item_avatar -> {
                        ProfileNavigator.openProfile(
                            activity,
                            rank?.uid ?: 0L
                        )
                    }
                }
            }
        }

        // Inflated without a parent, then attached to the list through setHeaderView below.
        val headerView =
            LayoutInflater.from(mActivity).inflate(R.layout.luckynumber_rank_header, null)
        headerView.apply {
            top1Avatar = findViewById(R.id.iv_rank_top1_avatar)
            top1Name = findViewById(R.id.tv_top1_name)
            top1Sex = findViewById(R.id.view_top1_sex)
            top1Coin = findViewById(R.id.itl_top1_coin)

            top2Avatar = findViewById(R.id.iv_rank_top2_avatar)
            top2Name = findViewById(R.id.tv_top2_name)
            top2Sex = findViewById(R.id.view_top2_sex)
            top2Coin = findViewById(R.id.itl_top2_coin)

            top3Avatar = findViewById(R.id.iv_rank_top3_avatar)
            top3Name = findViewById(R.id.tv_top3_name)
            top3Sex = findViewById(R.id.view_top3_sex)
            top3Coin = findViewById(R.id.itl_top3_coin)
        }
        rankAdapter?.setHeaderView(headerView)
    }

    /**
     * 获取排行榜
     */
    private fun loadRanks() {
        // The subscription is handed to addObserver. Failures only show the server message, and on
        // success the possibly null data list goes to renderRanks.
        addObserver(LuckyNumberApi.getRanks().subscribeWith(object : ResponseCallback<HttpResponse<List<ActivityRank>>>() {
            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }

            override fun onSuccess(response: HttpResponse<List<ActivityRank>>?) {
                renderRanks(response?.data)
            }
        }))
    }

    /**
     * 渲染排行榜
     */
    private fun renderRanks(rankList: List<ActivityRank>?) {
        // Each getAt result is used through a safe call, so positions the list lacks skip binding.
        // For example, a 2-entry list leaves the third header slot unchanged.
        ListUtils.getAt(rankList, 0)?.run { bindTopRank(this, top1Avatar, top1Name, top1Coin, top1Sex) }
        ListUtils.getAt(rankList, 1)?.run { bindTopRank(this, top2Avatar, top2Name, top2Coin, top2Sex) }
        ListUtils.getAt(rankList, 2)?.run { bindTopRank(this, top3Avatar, top3Name, top3Coin, top3Sex) }
        // Only lists longer than three feed the adapter. For example, 5 entries give subList(3,
        // 5), which holds ranks 4 and 5. With three or fewer entries, setNewInstance is not
        // called.
        rankList?.apply {
            if (size > 3) {
                rankAdapter?.setNewInstance(subList(3, size).toMutableList())
            }
        }
    }

    private fun bindTopRank(
        rank: ActivityRank,
        avatar: ImageView?, nick: TextView?, coin: IconTextLayout?, gender: PowerImageView?
    ) {
        // The listener captures this rank, so tapping the header avatar opens the profile of the
        // uid bound here.
        avatar?.setOnClickListener {
            ProfileNavigator.openProfile(
                activity,
                rank.uid
            )
        }
        ImageLoader2.load(context, avatar, rank.avatar)
        nick?.text = rank.nick
        // The amount is shifted two decimal places left and truncated to two decimals. For
        // example, 1999 becomes 19.99 and 5 becomes 0.05.
        coin?.setText(BigDecimal.valueOf(rank.amount.toDouble()).movePointLeft(2).setScale(2, RoundingMode.DOWN).toString())

        // A positive value shows the badge, with 2 and 1 choosing icon and color. Any other
        // positive value leaves the badge visible without changing its image.
        if (rank.gender > 0) {
            gender?.visibility = View.VISIBLE
            // 2 is shown as male, 1 as female
            when (rank.gender) {
                2 -> {
                    gender?.setImageResource(R.drawable.boy)
                    gender?.setBgColor(Color.parseColor("#36BCFF"))
                }
                1 -> {
                    gender?.setImageResource(R.drawable.girl)
                    gender?.setBgColor(Color.parseColor("#FF7397"))
                }
            }
        } else {
            // Zero or negative gender hides the badge and frees its space.
            gender?.visibility = View.GONE
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }


    /**
     * Full screen width, with height sized to the content.
     */
    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "LuckyNumberRankDialog"
        /**
         * Looks up an existing dialog by TAG and returns early only if it is this type and
         * currently visible. Otherwise a new instance is shown, and showing is allowed after state
         * save.
         */
        fun show(manager: FragmentManager?) {
            val dialog = manager?.findFragmentByTag(TAG)
            if (dialog is LuckyNumberRankDialog && dialog.isVisible) return
            LuckyNumberRankDialog().showAllowingStateLoss(manager, TAG)
        }

    }
}
