/*
 * Shows a list of jackpot records. Once the view exists, loadData asks MaiMaiAgent for the
 * records, and the callback casts the untyped success value to a response holding a JackpotLog
 * list. That list goes to a new adapter, which is bound to the RecyclerView with a linear layout
 * manager. Each row shows the record's amount and its creation time.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.JackpotLog
import com.melnotia.maimai.utils.DateUtils

import androidx.recyclerview.widget.RecyclerView

/**
 * A simple [Fragment] subclass.
 * Use the [ScoreRecordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ScoreRecordFragment : BaseFragment() {
  /**
   * Looked up again from the current view on every access, so it is null before the view is
   * created and after it is destroyed.
   */
  private val recycler_view: RecyclerView? get() = view?.findViewById(R.id.recycler_view)

  override fun getLayoutId(): Int {
    return R.layout.fragment_gdrecod_jp
  }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    if (arguments != null) {
    }
  }

  override fun onViewCreated(view: View, bundle: Bundle?) {
    super.onViewCreated(view, bundle)
    // Loading starts here rather than in onCreate so that recycler_view can find its view.
    loadData()
  }

  fun loadData() {
    MaiMaiAgent.fetchJPRecord().subscribeWith(object : ResponseCallback<Any>() {
      fun handleRecords(httpResponse: HttpResponse<List<JackpotLog>>?) {
        if (httpResponse != null) {
          // If the response or its data is null, the method returns early and the list stays
          // empty.
          val list: List<JackpotLog> = httpResponse.data ?: return
          setupRecycerView(list)
        }
      }

      override fun onSuccess(any: Any?) {
        // Unchecked cast, so a success value of any other type throws ClassCastException.
        handleRecords(any as HttpResponse<List<JackpotLog>>?)
      }
    })
  }

  fun setupRecycerView(data: List<JackpotLog>) {
    // Each call builds a new adapter that replaces any adapter bound earlier.
    val myAdapter: ScoreRecordFragment.MyAdapter = MyAdapter()
    myAdapter
      .bindToRecyclerViewWithLinearLayoutManager(recycler_view)
    myAdapter.setNewInstance(data.toMutableList())
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  inner class MyAdapter : PTBaseAdapter<JackpotLog, BaseViewHolder> {
    constructor() : super(R.layout.fragment_gdrecod_jp_item)

    override fun convert(helper: BaseViewHolder?, item: JackpotLog) {
      bindItem(helper, item)
    }

    protected fun bindItem(baseViewHolder: BaseViewHolder?, jackpotLog: JackpotLog) {
      val sb: StringBuilder = StringBuilder()
      sb.append("")
      sb.append(jackpotLog.amount)
      val timeText: String =
        DateUtils.formatTime(jackpotLog.createTime * 1000L, "yyyy/MM/dd\nHH:mm")
      baseViewHolder?.setText(R.id.time, timeText)
      baseViewHolder?.setText(R.id.count, sb.toString())
    }
  }


  companion object {
    @JvmStatic
    fun newInstance(): ScoreRecordFragment {
      // An empty Bundle means arguments is non-null in onCreate.
      return ScoreRecordFragment().apply { arguments = Bundle() }
    }
  }
}
