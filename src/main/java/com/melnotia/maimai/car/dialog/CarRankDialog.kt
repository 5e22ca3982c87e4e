/*
 * Shows the race ranking in one list whose header is a horizontal strip of the first three
 * entries. The list body holds the rest, and a tap on an item's child opens that user's profile.
 */
package com.melnotia.maimai.car.dialog

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.adapter.CarRankAdapter
import com.melnotia.maimai.car.adapter.CarResultTopAdapter
import com.melnotia.maimai.car.bean.CarUserRank
import com.melnotia.maimai.car.net.CarApi
import com.melnotia.maimai.components.AppRouter
import com.melnotia.maimai.net.http.HttpResponse

/** The race's winners ranking: the first three in the header, the rest from fourth place in the list. */
class CarRankDialog : BaseDialog() {
    companion object {
        const val TAG = "CarRankDialog"

        fun show(fragmentManager: FragmentManager?) {
            CarRankDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    private val topAdapter = CarResultTopAdapter()
    private val rankAdapter = CarRankAdapter()

    override fun getLayoutId(): Int = R.layout.car_dialog_rank

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun canceledOnTouchOutside(): Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<android.view.View>(R.id.btn_rank_close)?.setOnClickListener { dismissAllowingStateLoss() }
        // The header is built in code and handed to rankAdapter, so it becomes part of the list's
        // scrolling content instead of sitting above it.
        val header = RecyclerView(requireContext())
        header.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        topAdapter.bindToRecyclerView(header)
        rankAdapter.bindToRecyclerViewWithLinearLayoutManager(findViewById(R.id.rcv_car_rank))
        rankAdapter.setHeaderView(header)
        // The tapped position is read back through rankAdapter and cast to CarUserRank, the type
        // the list body is filled with.
        rankAdapter.setOnItemChildClickListener { _, _, position ->
            AppRouter.openProfile(activity, (rankAdapter.getItem(position) as CarUserRank).uid)
        }
        addObserver(CarApi.fetchCarRank().subscribeWith(object : ResponseCallback<HttpResponse<List<CarUserRank>>>() {
            override fun onSuccess(response: HttpResponse<List<CarUserRank>>?) {
                val list = response?.data ?: emptyList()
                // The split is by position. Five entries put places 1 to 3 in the header and 4 and
                // 5 in the list; two entries fill only the header and leave the list empty; no
                // data counts as an empty list.
                topAdapter.setNewInstance(list.take(3).toMutableList<Any>())
                rankAdapter.setNewInstance(list.drop(3).toMutableList<Any>())
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }
        }))
    }
}
