/*
 * Shows a bottom-anchored leaderboard dialog. When the activity is created, it builds a list whose
 * header holds three podium slots, then requests the ranks. On success, the first three entries
 * fill the podium and the rest become list rows. Tapping an avatar in the podium or the list opens
 * that user's profile. The static show method skips showing a second copy while one is visible
 * under the same tag.
 */
package com.melnotia.maimai.baijia.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.baijia.adapter.RankAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.bj.ActivityRank
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.AmountFormatter

class RankDialog : BaseDialog() {
    companion object {
        private const val TAG = "BaijiaRankDialog"

        /**
         * Returns early only if the fragment under TAG is a RankDialog and is visible. A hidden
         * one, or a different fragment with that tag, does not stop a new dialog.
         * showAllowingStateLoss lets the dialog show even after the host has saved its state.
         */
        fun show(fragmentManager: FragmentManager?) {
            val prevFragment = fragmentManager?.findFragmentByTag(TAG)
            if (prevFragment is RankDialog && prevFragment.isVisible) {
                return
            }
            val dialogFragment = RankDialog()
            dialogFragment.showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    override fun getLayoutId(): Int = R.layout.baijia_dialog_rank

    override fun canceledOnTouchOutside(): Boolean = true

    /**
     * Gravity.BOTTOM plus the DialogBottomShow animation, together with the MATCH_PARENT width and
     * WRAP_CONTENT height below, give a full-width sheet at the bottom of the screen.
     */
    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun isTransparent(): Boolean = true

    private var rankAdapter: RankAdapter? = null
    private var rankRecyclerView: RecyclerView? = null

    private var avatarTop1: ImageView? = null
    private var nameTop1: TextView? = null
    private var sexTop1: PowerImageView? = null
    private var coinLayoutTop1: IconTextLayout? = null
    private var nameTop2: TextView? = null
    private var avatarTop2: ImageView? = null
    private var sexTop2: PowerImageView? = null
    private var coinLayoutTop2: IconTextLayout? = null
    private var nameTop3: TextView? = null
    private var avatarTop3: ImageView? = null
    private var sexTop3: PowerImageView? = null
    private var coinLayoutTop3: IconTextLayout? = null

    /**
     * setupRecycler must run before loadRanks. bindRanks writes into the adapter and header views
     * that setupRecycler assigns, and with nulls every write is skipped by the safe calls.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecycler()
        loadRanks()
    }

    private fun setupRecycler() {
        rankRecyclerView = findViewById(R.id.rcv_rank)
        rankAdapter = RankAdapter().apply {
            bindToRecyclerView(rankRecyclerView)
            // The child click listener below fires only for registered view ids, so the avatar id
            // must be added here.
            addChildClickViewIds(R.id.iv_item_avatar)

            setOnItemChildClickListener { _, view, position ->
                val rank = getItem(position)
                when (view.id) {
                    R.id.iv_item_avatar -> {
                        // A missing rank navigates with uid 0.
                        ProfileNavigator.navigateToProfile(activity, rank?.uid ?: 0L)
                    }
                }
            }
        }

        // Inflating with a null parent means the header root's own layout_* attributes are not
        // applied.
        val headerView = LayoutInflater.from(mActivity).inflate(R.layout.baijia_rank_header, null)
        avatarTop1 = headerView.findViewById(R.id.iv_rank_top1_avatar)
        nameTop1 = headerView.findViewById(R.id.tv_top1_name)
        sexTop1 = headerView.findViewById(R.id.view_top1_sex)
        coinLayoutTop1 = headerView.findViewById(R.id.itl_top1_coin)

        avatarTop2 = headerView.findViewById(R.id.iv_rank_top2_avatar)
        nameTop2 = headerView.findViewById(R.id.tv_top2_name)
        sexTop2 = headerView.findViewById(R.id.view_top2_sex)
        coinLayoutTop2 = headerView.findViewById(R.id.itl_top2_coin)

        avatarTop3 = headerView.findViewById(R.id.iv_rank_top3_avatar)
        nameTop3 = headerView.findViewById(R.id.tv_top3_name)
        sexTop3 = headerView.findViewById(R.id.view_top3_sex)
        coinLayoutTop3 = headerView.findViewById(R.id.itl_top3_coin)
        // Places the podium header above the list rows that hold ranks from fourth place on.
        rankAdapter?.setHeaderView(headerView)
    }

    private fun loadRanks() {
        addObserver(MaiMaiAgent.baijiaRank()
                .subscribeWith(object : ResponseCallback<HttpResponse<List<ActivityRank>>>() {
                    override fun onSuccess(response: HttpResponse<List<ActivityRank>>?) {
                        bindRanks(response?.data)
                    }

                    // On failure, only the server message is shown. Nothing is bound, so the
                    // podium and the list keep their current state.
                    override fun onFailure(e: BaseException?) {
                        e?.showServerMsg()
                    }
                }))
    }

    /**
     * Splits the ranks by index. With 5 entries, indices 0 to 2 fill the podium and subList(3, 5)
     * yields 2 list rows. With 2 entries, the third podium slot stays as inflated and the list is
     * not touched.
     */
    private fun bindRanks(ranks: List<ActivityRank>?) {
        ListUtils.getOrNull(ranks, 0)?.apply {
            bindRankItem(this, avatarTop1, nameTop1, coinLayoutTop1, sexTop1)
        }
        ListUtils.getOrNull(ranks, 1)?.apply {
            bindRankItem(this, avatarTop2, nameTop2, coinLayoutTop2, sexTop2)
        }
        ListUtils.getOrNull(ranks, 2)?.apply {
            bindRankItem(this, avatarTop3, nameTop3, coinLayoutTop3, sexTop3)
        }
        // With three or fewer entries, setNewInstance is never called, so the list keeps whatever
        // it held before (empty on the first load). toMutableList copies the subList into a new
        // mutable list.
        if (ranks != null && ranks.size > 3) {
            rankAdapter?.setNewInstance(ranks.subList(3, ranks.size).toMutableList())
        }
    }

    /**
     * Fills one podium slot: avatar click to the profile, avatar image, nickname, amount formatted
     * by AmountFormatter, and the gender badge.
     */
    private fun bindRankItem(item: ActivityRank, avatar: ImageView?, name: TextView?, coin: IconTextLayout?, sex: PowerImageView?) {
        avatar?.setOnClickListener {
            ProfileNavigator.navigateToProfile(activity, item.uid)
        }
        ImageLoader2.load(context, avatar, item.avatar)
        name?.text = item.nick
        coin?.setText(AmountFormatter.format(item.amount.toLong()))
        // Gender 1 shows the girl icon on pink and 2 shows the boy icon on blue. Any other
        // positive value shows the view without changing its image or color, and 0 or less hides
        // it.
        if (item.gender > 0) {
            sex?.visibility = View.VISIBLE
            when (item.gender) {
                1 -> {
                    sex?.setImageResource(R.drawable.girl)
                    sex?.setBgColor(Color.parseColor("#FF7397"))
                }
                2 -> {
                    sex?.setImageResource(R.drawable.boy)
                    sex?.setBgColor(Color.parseColor("#36BCFF"))
                }
            }
        } else {
            sex?.visibility = View.GONE
        }
    }
}
