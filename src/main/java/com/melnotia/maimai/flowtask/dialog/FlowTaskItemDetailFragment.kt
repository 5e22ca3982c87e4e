/*
 * Shows one flow task's details and chooses, by the task's status, between a reward-progress view
 * and a top-three ranking view. newInstance serializes the task into the fragment arguments,
 * onCreate reads it back, and onActivityCreated uses it to fill the views. initView must run
 * before either display method, because it looks up every view and attaches the adapter to the
 * grid. Until then the nullable view fields are null, so each access uses a safe call.
 */
package com.melnotia.maimai.flowtask.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.flowtask.R
import com.melnotia.maimai.flowtask.adapter.FlowTaskDetailAdapter
import com.melnotia.maimai.flowtask.bean.FlowRankUser
import com.melnotia.maimai.flowtask.bean.FlowTaskDetail
import com.melnotia.maimai.ui.widget.RoundProgressView as FlowTaskProgressView
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.ImageLoader2

class FlowTaskItemDetailFragment: BaseFragment(){

    private var progressView: FlowTaskProgressView? = null
    private var listLayout: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: FlowTaskDetailAdapter? = null
    private var fullLayout: View? = null
    private var goldAvatarView: ImageView? = null
    private var silverAvatarView: ImageView? = null
    private var goldNameView: TextView? = null
    private var silverNameView: TextView? = null
    private var copperAvatarView: ImageView? = null
    private var copperNameView: TextView? = null


    /**
     * Read from the arguments in onCreate. It stays null when the key is absent, and
     * onActivityCreated then hides both layouts.
     */
    private var flowTaskDetail: FlowTaskDetail? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_flowtask_item_detail
    }

    companion object {
        private const val KEY_DATA = "KEY_DATA"

        /**
         * Passing null still stores the key, so onCreate reads back a null task rather than
         * skipping it.
         */
        fun newInstance(flowTaskData: FlowTaskDetail?): FlowTaskItemDetailFragment {
            val args = Bundle()
            val fragment = FlowTaskItemDetailFragment()
            args.putSerializable(KEY_DATA, flowTaskData)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The containsKey check skips the read and cast when no arguments or no task entry were
        // supplied.
        if (arguments?.containsKey(KEY_DATA) == true) {
            flowTaskDetail = arguments?.getSerializable(KEY_DATA) as FlowTaskDetail?
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView runs first so the layouts, progress view and adapter exist before the status
        // branch sets visibility and fills in data.
        initView()

        // status 1 shows the progress with rewards, status 2 shows the ranking
        when(flowTaskDetail?.status){
            1 -> {
                listLayout?.visibility = View.VISIBLE
                fullLayout?.visibility = View.GONE
                // A missing percent becomes 0, so the progress view shows empty progress rather
                // than being left untouched.
                showTaskList(flowTaskDetail?.percent ?: 0, flowTaskDetail?.rewardList)
            }
            2 -> {
                listLayout?.visibility = View.GONE
                fullLayout?.visibility = View.VISIBLE
                showTaskFull(flowTaskDetail?.rankingList)
            }
            else -> {
                // Any other status, including a null task or a null status, hides both layouts.
                listLayout?.visibility = View.GONE
                fullLayout?.visibility = View.GONE
            }
        }
    }

    private fun initView() {
        listLayout = findViewById(R.id.layout_flowtask_detail_list)
        progressView = findViewById(R.id.view_flowtask_progress) as FlowTaskProgressView?
        recyclerView = findViewById(R.id.rcv_flowtask_detail) as RecyclerView?
        fullLayout = findViewById(R.id.layout_flowtask_detail_full)
        goldAvatarView = findViewById(R.id.iv_flowtask_rank_gold_avatar) as ImageView?
        goldNameView = findViewById(R.id.tv_flowtask_rank_gold_name) as TextView?
        silverAvatarView = findViewById(R.id.iv_flowtask_rank_silver_avatar) as ImageView?
        silverNameView = findViewById(R.id.tv_flowtask_rank_silver_name) as TextView?
        copperAvatarView = findViewById(R.id.iv_flowtask_rank_copper_avatar) as ImageView?
        copperNameView = findViewById(R.id.tv_flowtask_rank_copper_name) as TextView?

        val manager = GridLayoutManager(context, 4)
        // Four reward cells per row.
        recyclerView?.layoutManager = manager
        adapter = FlowTaskDetailAdapter()
        // The adapter is attached once here, so showTaskList only has to replace its data.
        adapter?.bindToRecyclerView(recyclerView)
    }

    private fun showTaskList(percent: Int, rewardList: List<Reward>?) {
        progressView?.setProgress(percent)
        // The adapter receives a mutable copy of the rewards. A null reward list passes null on.
        adapter?.setNewInstance(rewardList?.toMutableList())
    }

    private fun showTaskFull(rankingList: List<FlowRankUser>?){
        // All three podium slots are first reset to the default avatar and a blank name. Slots
        // without a ranked user then show placeholders instead of earlier content.
        goldAvatarView?.setImageResource(R.drawable.ic_mine_avatar)
        goldNameView?.text = ""
        silverAvatarView?.setImageResource(R.drawable.ic_mine_avatar)
        silverNameView?.text = ""
        copperAvatarView?.setImageResource(R.drawable.ic_mine_avatar)
        copperNameView?.text = ""


        val rankingSize = rankingList?.size ?: 0

        // Slots fill by index. For example, a two-entry list fills gold from index 0 and silver
        // from index 1 and leaves copper as the placeholder. Entries past index 2 are never shown.
        if(rankingSize >= 1){
            ImageLoader2.loadImage(context, goldAvatarView, rankingList?.get(0)?.avatar, R.drawable.ic_mine_avatar)
            goldNameView?.text = rankingList?.get(0)?.nick
        }
        if(rankingSize >= 2){
            ImageLoader2.loadImage(context, silverAvatarView, rankingList?.get(1)?.avatar, R.drawable.ic_mine_avatar)
            silverNameView?.text = rankingList?.get(1)?.nick
        }
        if(rankingSize >= 3){
            ImageLoader2.loadImage(context, copperAvatarView, rankingList?.get(2)?.avatar, R.drawable.ic_mine_avatar)
            copperNameView?.text = rankingList?.get(2)?.nick
        }
    }

}
