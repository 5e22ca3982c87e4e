/*
 * Fetches the user's lottery reward log and lists it in a vertical RecyclerView once the view is
 * created. A successful response with a non-null list goes to showRecords, which binds a new
 * adapter and hands it the records. The adapter fills each row with the reward image, the reward
 * name with its count, and the log time. Rows are bound by the list adapter base library, which
 * calls convert for each visible item.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.LotteryRewardLog
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.DateUtils
import kotlin.jvm.JvmStatic

class DrawRecordFragment : BaseFragment() {
    companion object Factory {
        @JvmStatic
        fun create(): DrawRecordFragment {
            val fragment = DrawRecordFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gdrecod_reward
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadRecords()
    }

    /**
     * Each call starts a fresh request, and each success builds a new adapter that replaces the
     * list on screen.
     */
    fun loadRecords() {
        MaiMaiAgent.fetchGDrecord()
            .subscribe(object : ResponseCallback<HttpResponse<List<LotteryRewardLog>>>() {
                override fun onSuccess(data: HttpResponse<List<LotteryRewardLog>>?) {
                    // A null response or a null list returns before showRecords, so the view is
                    // left as it was.
                    showRecords (data?.data ?: return)
                }
            })
    }

    fun showRecords (records: List<LotteryRewardLog>) {
        val adapter = MyAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(view?.findViewById<RecyclerView>(R.id.recycler_view))
        // The records are copied into a mutable list before they are handed to the adapter.
        adapter.setNewInstance(records.toMutableList())
    }

    inner class MyAdapter : PTBaseAdapter<LotteryRewardLog, BaseViewHolder>(R.layout.fragment_gdrecod_reward_item) {
        override fun convert(holder: BaseViewHolder?, item: LotteryRewardLog) {
            bindItem(holder, item)
        }

        /**
         * Called by convert for every row; any field of a row that is left unset keeps whatever
         * the recycled holder last showed.
         */
        protected fun bindItem(holder: BaseViewHolder?, item: LotteryRewardLog) {
            // The row text is the reward name, then " * ", then the count, for example "Coin * 3".
            val reward = "${item.reward?.rewardName} * ${item.reward?.num}"
            val img = holder?.getViewOrNull<ImageView>(R.id.img)
            // createTime is treated as seconds and turned into milliseconds, so 90 becomes 90000.
            // The pattern puts the date and the time on separate lines.
            val date = DateUtils.formatToString(item.createTime.toLong() * 1000, "yyyy/MM/dd\nHH:mm")
            ImageLoader2.load(context, img, item.reward?.img)
            holder?.setText(R.id.time, date.toString())
            holder?.setText(R.id.count, reward.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
