/*
 * Shows a transparent, undimmed dialog that lays out reward items in a grid of up to three columns
 * and closes on its OK button or an outside tap. The companion's show puts the reward data into
 * the fragment's arguments, onCreate reads it back into a field, and onActivityCreated then builds
 * the grid from that field. The data must be in the arguments before the dialog is shown, because
 * initViews only sees what onCreate stored.
 */
package com.melnotia.maimai.flowtask.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.flowtask.R
import com.melnotia.maimai.flowtask.adapter.FlowTaskRewardAdapter
import com.melnotia.maimai.flowtask.bean.FlowTaskRewardData
import com.melnotia.maimai.ui.ScreenUtils
import java.io.Serializable

class FlowTaskRewardDialog : BaseDialog() {

    companion object {
        private const val TAG = "FlowTaskRewardDialog"
        private const val DATA_KEY = "KEY_DATA"
        /**
         * Returns early when a dialog under the same tag is already visible, so repeated calls do
         * not stack copies.
         */
        fun show(manager: FragmentManager?, data: FlowTaskRewardData?) {
            val findFragment = manager?.findFragmentByTag(TAG)
            if (findFragment is FlowTaskRewardDialog && findFragment.isVisible) {
                return
            }
            val dialog = FlowTaskRewardDialog()
            val bundle = Bundle()
            // The cast keeps a null as null, but a non-null value that is not Serializable throws
            // ClassCastException here.
            bundle.putSerializable(DATA_KEY, data as Serializable?)
            dialog.arguments = bundle
            dialog.showAllowingStateLoss(manager, TAG)
        }
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: FlowTaskRewardAdapter? = null
    private var flowTaskRewardData: FlowTaskRewardData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key or a null value leaves the field null, which initViews treats as an empty
        // list.
        if (arguments != null && arguments!!.containsKey(DATA_KEY)) {
            flowTaskRewardData = arguments?.getSerializable(DATA_KEY) as FlowTaskRewardData?;
        }
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // A zero dim amount leaves the screen behind the dialog undimmed.
        params?.dimAmount = 0.0f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_flowtask_reward
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        return ResourceUtils.dpToPx(281f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        findViewById<View>(R.id.tv_flowtask_reward_ok).setOnClickListener {
            dismissAllowingStateLoss()
        }
        recyclerView = findViewById(R.id.rcv_flowtask_reward)
        val listSize = flowTaskRewardData?.rewardList?.size ?: 0
        // Clamps the column count to 1..3, e.g. 0 rewards gives 1 column and 5 rewards gives 3.
        val columns = listSize.coerceAtMost(3).coerceAtLeast(1)
        val gridLayoutManager = GridLayoutManager(context, columns)
        recyclerView?.layoutManager = gridLayoutManager
        val lp = recyclerView?.layoutParams
        // Integer division runs first: a 1080 px screen with 5 rewards gives 270 * 3 = 810 px,
        // while an empty list gives width 0.
        if (lp != null) {
            // each column takes a quarter of the screen width, at most three columns
            lp.width = ScreenUtils.getScreenWidth(context) / 4 *
                    (flowTaskRewardData?.rewardList?.size ?: 0).coerceAtMost(3)
        }
        recyclerView?.layoutParams = lp
        adapter = FlowTaskRewardAdapter()
        // The adapter is bound before the list is handed to it.
        adapter?.bindToRecyclerView(recyclerView)
        adapter?.setNewInstance(flowTaskRewardData?.rewardList)
    }
}
