/*
 * Shows a bottom-anchored dialog with the dice game's rank list. The static show() creates it
 * under a fixed tag, and onActivityCreated builds the views before requesting the list from
 * DiceRecordApi. On success, handleData puts the first three entries into header views built in
 * initView. It copies the remaining entries into the food game's rank adapter as VegetableRank
 * beans. Tapping an avatar, in the header or in a row, opens that user's profile through
 * ProfileNavigator.
 */
package com.melnotia.maimai.dice.dialog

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
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.api.DiceRecordApi
import com.melnotia.maimai.vegetable.adapter.VegetableRankAdapter as DiceRankAdapter
import com.melnotia.maimai.dice.bean.DiceRank
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.vegetable.bean.VegetableRank

class DiceRankDialog : BaseDialog() {

    companion object {

        private const val TAG = "VegetableRankDialog"

        /**
         * Returns early only when the fragment found under TAG is a visible DiceRankDialog;
         * otherwise, including when the manager is null, a new dialog is created and passed that
         * manager.
         */
        fun show(fm: FragmentManager?) {
            fm?.findFragmentByTag(TAG).let {
                if (it is DiceRankDialog && it.isVisible) {
                    return // 如果当前弹窗已经处于显示中，就不再重复显示
                }
            }
            DiceRankDialog().showAllowingStateLoss(fm, TAG)
        }
    }


    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.dice_dialog_rank
    }

    /**
     * Pins the window to the bottom edge with the bottom-show animation; with MATCH_PARENT width
     * and WRAP_CONTENT height, the dialog spans the full width and is only as tall as its content.
     */
    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun isTransparent(): Boolean {
        return true
    }


    /**
     * initView must run before initData because handleData writes through the header fields and
     * the adapter; if they were still null, the safe calls would silently drop the response.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    private var rankRecycler: RecyclerView? = null

    private var rankAdapter: DiceRankAdapter? = null


    /**
     * Views of the first-place slot in the header; the second and third slots mirror this group,
     * and setData fills any one of them.
     */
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

    private fun initView() {
        rankRecycler = findViewById(R.id.rcv_rank)
        rankAdapter = DiceRankAdapter().apply {
            bindToRecyclerView(rankRecycler)
            addChildClickViewIds(R.id.iv_item_avatar)
            // The item is looked up again through rankAdapter; when none is found, uid falls back
            // to 0 for the profile call.
            setOnItemChildClickListener { adapter, view, position ->
                val item = rankAdapter?.getItem(position)
                when (view.id) {
                    R.id.iv_item_avatar -> {
                        ProfileNavigator.openProfile(activity,item?.uid ?: 0)
                    }
                }
            }
        }


        // Inflated with no parent and then set as the adapter's header view, so the top three
        // scroll above the rows for fourth place onward.
        val headerView = LayoutInflater.from(mActivity).inflate(R.layout.dice_rank_header, null)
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

        rankAdapter?.setHeaderView(headerView)
    }

    private fun initData() {
        // The subscription is registered through addObserver; a failure shows the server message,
        // and a success passes the data, possibly null, to handleData.
        addObserver(DiceRecordApi.getInstance().subscribeWith(object : ResponseCallback<HttpResponse<List<DiceRank>>>() {
            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }

            override fun onSuccess(response: HttpResponse<List<DiceRank>>?) {
                handleData(response?.data)
            }
        }))
    }

    private fun handleData(rankList: List<DiceRank>?) {
        // Indices 0, 1 and 2 fill the first, second and third slots; when ListUtils.get gives
        // null, as for index 2 of a two-entry list, that slot keeps its layout defaults.
        ListUtils.get<DiceRank>(rankList, 0)?.let { rank ->
            setData(rank, avatarTop1, nameTop1, coinLayoutTop1, sexTop1)
        }
        ListUtils.get<DiceRank>(rankList, 1)?.let { rank ->
            setData(rank, avatarTop2, nameTop2, coinLayoutTop2, sexTop2)
        }
        ListUtils.get<DiceRank>(rankList, 2)?.let { rank ->
            setData(rank, avatarTop3, nameTop3, coinLayoutTop3, sexTop3)
        }
        // Only entries past the top three become rows: a 10-entry list gives subList(3, 10), seven
        // rows for ranks four to ten. With three or fewer entries, or a null list, the adapter is
        // left untouched.
        if (rankList != null && rankList.size > 3) {
            // The food game's rank adapter shows them, each as its rank bean (the same fields).
            rankAdapter?.setNewInstance(rankList.subList(3, rankList.size).map { VegetableRank().apply { uid = it.uid; nickname = it.nickname; headPortrait = it.headPortrait; gender = it.gender; amount = it.amount } }.toMutableList())
        }
    }

    /**
     * Fills one podium slot; the avatar's click listener captures this rank, so each slot opens
     * its own user's profile.
     */
    private fun setData(rank: DiceRank, avatarIv: ImageView?, nameTv: TextView?, couponLayout: IconTextLayout?, sexView: PowerImageView?) {
        avatarIv?.setOnClickListener { ProfileNavigator.openProfile(activity,rank.uid) }
        ImageLoader2.load(context, avatarIv, rank.headPortrait)
        nameTv?.text = rank.nickname
        couponLayout?.setText(AmountFormatter.format(rank.amount))
        // A gender of 0 or below hides the badge; 2 shows the boy icon and 1 the girl icon, each
        // on its own background color.
        if (rank.gender > 0) {
            sexView?.visibility = View.VISIBLE
            when (rank.gender) {
                2 -> {
                    sexView?.let {
                        sexView.setImageResource(R.drawable.boy)
                        sexView.setBgColor(Color.parseColor("#36BCFF"))
                    }
                }
                1 -> {
                    sexView?.let {
                        sexView.setImageResource(R.drawable.girl)
                        sexView.setBgColor(Color.parseColor("#FF7397"))
                    }
                }
            }
        } else {
            sexView?.visibility = View.GONE
        }
    }
}
