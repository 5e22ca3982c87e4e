/*
 * Shows a full-width, bottom-anchored ranking dialog that requests the rank list once in
 * onActivityCreated and opens a user's profile when their avatar is tapped. The window overrides
 * (gravity, animation, width, fixed height, cancel on outside touch) shape the dialog before any
 * data arrives. onActivityCreated wires the two dismiss areas, gives the RecyclerView its layout
 * manager and adapter, and starts the request. The response callback fills the adapter, shows the
 * server message on failure, and in onFinish picks the MultiStateView state by whether the adapter
 * holds items.
 */
package com.melnotia.maimai.bigwinner.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.bigwinner.adapter.RankAdapter
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank
import com.melnotia.maimai.bigwinner.widget.RankLayoutManager
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.widget.MultiStateView

/**
 * 排行榜
 */
class RankDialog : BaseDialog() {

    /**
     * Null until onActivityCreated builds it, so every use goes through a safe call.
     */
    private var rankAdapter: RankAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.bigwin_dialog_rank
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        // Bottom gravity pairs with the DialogBottomShow window animation for a bottom-sheet style
        // entry.
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        // Fixed height given in dp and converted by ResourceUtils.dp, so the pixel height scales
        // with screen density.
        return ResourceUtils.dp(504.5f)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both top views close the dialog, and the state-loss variant lets the dismissal go ahead
        // even if the host state was already saved.
        view?.findViewById<View>(R.id.view_top1)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view?.findViewById<View>(R.id.view_top2)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view?.findViewById<RecyclerView>(R.id.rcv_rank)?.layoutManager = RankLayoutManager()
        rankAdapter = RankAdapter().apply {
            bindToRecyclerView(requireView().findViewById(R.id.rcv_rank))
        }
        view?.findViewById<RecyclerView>(R.id.rcv_rank)?.adapter = rankAdapter
        // Registers the avatar as a child-click target so the listener below receives its taps.
        rankAdapter?.addChildClickViewIds(R.id.iv_avatar)
        rankAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_avatar -> {
                    // The uid falls back to 0L when the item is missing, is not a BigWinnerRank,
                    // or has a null uid.
                    ProfileNavigator.openProfile(activity, (rankAdapter?.getItem(position)
                            as? BigWinnerRank)?.uid
                            ?: 0L)
                }
            }
        }
        addObserver(BigWinnerRequests.getRank().subscribeWith(object : ResponseCallback<HttpResponse<List<BigWinnerRank>>>() {
            override fun onSuccess(response: HttpResponse<List<BigWinnerRank>>?) {
                super.onSuccess(response)
                // Replaces the whole list with the response data, and a null data field passes
                // null instead of a list.
                rankAdapter?.setNewInstance(response?.data?.toMutableList())
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                // The state follows the item count: with 3 ranks loaded it sets state 0, with none
                // it sets state 2.
                if ((rankAdapter?.itemCount ?: 0) > 0) {
                    view?.findViewById<MultiStateView>(R.id.msv_bigwinner)?.setViewState(0)
                } else {
                    view?.findViewById<MultiStateView>(R.id.msv_bigwinner)?.setViewState(2)
                }
            }

        }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BigWinRankDialog"

        /**
         * 显示
         */
        fun show(fragmentManager: FragmentManager?) {
            val fragment = fragmentManager?.findFragmentByTag(TAG)
            // A new dialog is shown unless a visible RankDialog already sits under TAG, so a
            // hidden or other-typed fragment with that tag does not block it.
            if (!(fragment is RankDialog && fragment.isVisible)) {
                RankDialog().showAllowingStateLoss(fragmentManager, TAG)
            }
        }
    }

}
