/*
 * Loads the user's race records page by page. The first page replaces the list, each later page is
 * appended when the list asks for more, and a short page ends the loading.
 */
package com.melnotia.maimai.car.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.adapter.CarRecordAdapter
import com.melnotia.maimai.car.bean.CarRecord
import com.melnotia.maimai.car.net.CarApi
import com.melnotia.maimai.net.http.HttpResponse

/** The user's race records, newest first, a page of 20 at a time as the list reaches its end. */
class CarRecordDialog : BaseDialog() {
    companion object {
        const val TAG = "CarRecordDialog"
        private const val PAGE_SIZE = 20

        fun show(fragmentManager: FragmentManager?) {
            CarRecordDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    private val recordAdapter = CarRecordAdapter()
    /**
     * The next page to request, counting from 1; it moves on only after a page arrives.
     */
    private var page = 1

    override fun getLayoutId(): Int = R.layout.car_dialog_record

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun canceledOnTouchOutside(): Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<View>(R.id.btn_record_close)?.setOnClickListener { dismissAllowingStateLoss() }
        recordAdapter.bindToRecyclerViewWithLinearLayoutManager(findViewById(R.id.rcv_car_record))
        recordAdapter.loadMoreModule.setOnLoadMoreListener { fetchPage() }
        fetchPage()
    }

    private fun fetchPage() {
        addObserver(CarApi.fetchCarRecord(page, PAGE_SIZE).subscribeWith(object : ResponseCallback<HttpResponse<List<CarRecord>>>() {
            override fun onSuccess(response: HttpResponse<List<CarRecord>>?) {
                val list = response?.data ?: emptyList()
                if (page == 1) recordAdapter.setNewInstance(list.toMutableList<Any>()) else recordAdapter.addData(list)
                // page moves on only on success, so after a failure the next load-more asks for
                // the same page again. A full page of 20 leaves more to load, while 7 records or
                // none end it.
                page++
                if (list.size < PAGE_SIZE) recordAdapter.loadMoreModule.loadMoreEnd() else recordAdapter.loadMoreModule.loadMoreComplete()
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
                // Marks the load as failed so the list can ask for the page again.
                recordAdapter.loadMoreModule.loadMoreFail()
            }
        }))
    }
}
