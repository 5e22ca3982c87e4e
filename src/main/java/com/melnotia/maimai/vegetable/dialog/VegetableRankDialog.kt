/*
 * Shows a bottom-anchored, transparent ranking dialog. The first three entries of a fetched list
 * fill a podium header, and the rest fill a RecyclerView below it. onActivityCreated calls
 * initView before initData, so the adapter and header views exist before any response arrives.
 * initData subscribes to VegetableApi.getRankList through addObserver, and handleData then sends
 * entries 0 to 2 through setData and the remainder to the adapter. Tapping a header avatar or a
 * row avatar opens that entry's profile by uid.
 */
package com.melnotia.maimai.vegetable.dialog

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
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.api.VegetableApi
import com.melnotia.maimai.vegetable.adapter.VegetableRankAdapter
import com.melnotia.maimai.vegetable.bean.VegetableRank

class VegetableRankDialog : BaseDialog() {
    private var ranRcv: RecyclerView? = null
    private var ranAdapter: VegetableRankAdapter? = null

    //top1
    private var avatarTop1: ImageView? = null
    /**
     * Views of the first podium slot. They are assigned in initView from the inflated header,
     * written only by setData, and stay null until initView runs.
     */
    private var nameTop1: TextView? = null
    private var sexTop1: PowerImageView? = null
    private var coinLayoutTop1: IconTextLayout? = null

    //top2
    private var nameTop2: TextView? = null
    private var avatarTop2: ImageView? = null
    private var sexTop2: PowerImageView? = null
    private var coinLayoutTop2: IconTextLayout? = null

    //top3
    private var nameTop3: TextView? = null
    private var avatarTop3: ImageView? = null
    private var sexTop3: PowerImageView? = null
    private var coinLayoutTop3: IconTextLayout? = null
    override fun getLayoutId(): Int {
        return R.layout.vegetable_dialog_rank
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * The window sits at the bottom edge and uses DialogBottomShow for its animation. When params
     * is null, the safe calls skip both settings.
     */
    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun isTransparent(): Boolean {
        return true
    }

    /**
     * The order matters: handleData writes into the header views and the adapter that initView
     * creates, so initView has to run first.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        ranRcv = findViewById(R.id.rcv_rank)
        ranAdapter = VegetableRankAdapter()
        ranAdapter?.bindToRecyclerView(ranRcv)
        ranAdapter?.addChildClickViewIds(R.id.iv_item_avatar)
        // This listener fires only for child ids registered through addChildClickViewIds. If the
        // item lookup yields null, the profile is opened with uid 0.
        ranAdapter?.setOnItemChildClickListener { _, view, position ->
            val rank = ranAdapter?.getItem(position)
            if (view.id == R.id.iv_item_avatar) {
                ProfileNavigator.openProfile(activity, rank?.uid ?: 0L)
            }
        }
        // The header is inflated with no parent. Its slot views are looked up before setHeaderView
        // attaches it above the adapter rows.
        val rankHeader =
            LayoutInflater.from(mActivity).inflate(R.layout.vegetable_rank_header, null)


        avatarTop1 = rankHeader.findViewById(R.id.iv_rank_top1_avatar)
        nameTop1 = rankHeader.findViewById(R.id.tv_top1_name)
        sexTop1 = rankHeader.findViewById(R.id.view_top1_sex)
        coinLayoutTop1 = rankHeader.findViewById(R.id.itl_top1_coin)
        avatarTop2 = rankHeader.findViewById(R.id.iv_rank_top2_avatar)
        nameTop2 = rankHeader.findViewById(R.id.tv_top2_name)
        sexTop2 = rankHeader.findViewById(R.id.view_top2_sex)
        coinLayoutTop2 = rankHeader.findViewById(R.id.itl_top2_coin)
        avatarTop3 = rankHeader.findViewById(R.id.iv_rank_top3_avatar)
        nameTop3 = rankHeader.findViewById(R.id.tv_top3_name)
        sexTop3 = rankHeader.findViewById(R.id.view_top3_sex)
        coinLayoutTop3 = rankHeader.findViewById(R.id.itl_top3_coin)
        ranAdapter?.setHeaderView(rankHeader)

    }

    private fun initData() {
        addObserver(VegetableApi.getRankList().subscribeWith(object : ResponseCallback<Any>() {
            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }

            // The response arrives untyped. It is cast to the ranking wrapper, and its data, which
            // may be null, goes to handleData.
            override fun onSuccess(response: Any?) {
                handleRanks(response as HttpResponse<List<VegetableRank>>?)
            }

            private fun handleRanks(response: HttpResponse<List<VegetableRank>>?) {
                handleData(response?.data)
            }
        }))
    }

    /**
     * A podium slot is filled only when its index exists, so a two-entry list leaves the third
     * slot exactly as inflated. Rows start at index 3: with 10 entries, subList(3, 10) gives the
     * adapter the 7 entries ranked fourth to tenth. With 3 or fewer entries, or a null list, the
     * adapter gets no new list.
     */
    private fun handleData(list: List<VegetableRank>?) {

        val rankTop1 = ListUtils.getOrNull(list, 0)
        if (rankTop1 != null) {
            setData(rankTop1, avatarTop1, nameTop1, coinLayoutTop1, sexTop1)
        }

        val rankTop2 = ListUtils.getOrNull(list, 1)
        if (rankTop2 != null) {
            setData(rankTop2, avatarTop2, nameTop2, coinLayoutTop2, sexTop2)
        }

        val rankTop3 = ListUtils.getOrNull(list, 2)
        if (rankTop3 != null) {
            setData(rankTop3, avatarTop3, nameTop3, coinLayoutTop3, sexTop3)
        }

        if (list != null && list.size > 3) {
            ranAdapter?.setNewInstance(list.subList(3, list.size).toMutableList())
        }
    }

    /**
     * Binds one entry to one podium slot. The click listener captures this rank, so binding the
     * slot again replaces the target uid. A gender of 0 or less hides the badge. A gender of 1
     * shows the girl drawable and a gender of 2 shows the boy drawable, each with its own
     * background colour.
     */
    private fun setData(
        rank: VegetableRank,
        avatarIv: ImageView?,
        nameTv: TextView?,
        coinLayout: IconTextLayout?,
        sexIv: PowerImageView?
    ) {
        avatarIv?.setOnClickListener { ProfileNavigator.openProfile(activity, rank.uid) }
        ImageLoader2.loadImage(context, avatarIv, rank.headPortrait)
        nameTv?.text = rank.nickname
        coinLayout?.setText(AmountFormatter.formatAmount(rank.amount))

        if (rank.gender > 0) {
            sexIv?.visibility = View.VISIBLE
            when (rank.gender) {
                1 -> {
                    sexIv?.setImageResource(R.drawable.girl)
                    sexIv?.setBgColor(Color.parseColor("#FF7397"))
                }
                2 -> {
                    sexIv?.setImageResource(R.drawable.boy)
                    sexIv?.setBgColor(Color.parseColor("#36BCFF"))
                }
                else -> {
                }
            }
        } else {
            sexIv?.visibility = View.GONE
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "VegetableRankDialog"

        /**
         * The call returns early only when a visible instance is already registered under TAG.
         * Otherwise it shows a fresh dialog, and showAllowingStateLoss lets it commit even after
         * state has been saved.
         */
        fun show(fragmentManager: FragmentManager?) {
            val dialog = fragmentManager?.findFragmentByTag(TAG)
            if (dialog is VegetableRankDialog && dialog.isVisible) {
                return
            }
            VegetableRankDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Looks the id up in the dialog's root view once and keeps the result in viewCache. A null
     * result is not stored, so a later call searches again.
     */
    fun findCachedView(id: Int): View? {
        // Try to get view from the cache
        var cachedView = viewCache[id]

        // If not found then get it from superclass findViewById(id) method. Save it and return it
        if (cachedView == null) {
            cachedView = view?.findViewById(id)
            cachedView?.let { viewCache[id] = it }
        }

        return cachedView
    }

    fun clearCachedViews() {
        viewCache.clear()
    }

    /**
     * The cache is cleared along with the view, so a recreated view never gets references to views
     * from the destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
