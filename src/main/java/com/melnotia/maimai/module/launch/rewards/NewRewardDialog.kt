/*
 * Shows a new-user reward wheel, taking its data from AppState.newUserRewordItem when the dialog
 * is created and closing at once if there are no wheel percentages. onViewCreated fills the wheel
 * labels, a horizontal list of rewards and a status-based UI. Status 1 offers a claim button that
 * calls the server, spins the wheel to the returned index and then switches to a confirm state.
 * Statuses 2 and 3 show the drawn result straight away. Both paths start a countdown to endTime
 * that closes the dialog when it runs out.
 */
package com.melnotia.maimai.module.launch.rewards

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.NewUserRewordItem
import com.melnotia.maimai.net.model.NewUserRewordResult
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.view.WheelView1

class NewRewardDialog : BaseDialog() {

    var isFirst: Boolean = false
    var newUserRewordItem: NewUserRewordItem? = null
    var countDownTimer: CountDownTimer? = null
    /**
     * Caches views by id for getCachedView. It is cleared in onDestroyView so views from a
     * destroyed hierarchy are never handed out again.
     */
    private val views: MutableMap<Int, View?> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isFirst = it.getBoolean("isFirst")
        }
        newUserRewordItem = AppState.newUserRewordItem.get()
        // Elvis binds tighter than "<", so a null percentList counts as size 0. A missing item or
        // an empty wheel dismisses the dialog.
        if (newUserRewordItem == null || newUserRewordItem?.percentList?.size ?: 0 < 1) {
            dismissAllowingStateLoss()
        }
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val close: TextView? = getCachedView(R.id.close) as? TextView
        close?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        val tips = mutableListOf<String>()
        // Each percentage p becomes the wheel label "+p%", so 5 gives "+5%". The wheel is left
        // untouched when the list is empty.
        newUserRewordItem?.percentList?.forEachIndexed { _, item ->
            tips.add("+${item}%")
        }
        if (tips.size > 0) {
            (getCachedView(R.id.wheel_view) as? WheelView1)?.setRares(tips)
        }

        setRecyclerView()
        updateStatus()

        /** dialog消失时,如果isFirst为true,弹出RecommendDialog */
        setOnDismissListener {
            // The follow-up dialog receives the same isFirst value this dialog was opened with.
            if (isFirst) RecommendDialog.show(activity as BaseActivity, isFirst)
        }
    }

    fun updateStatus() {
        // Status 1 means not yet claimed, and 2 or 3 mean a result already exists. Any other
        // status leaves the button and tips as the layout defines them and shows no countdown.
        if (newUserRewordItem?.status == 1) { /** 未领取 */
            (getCachedView(R.id.tips) as? TextView)?.setText(R.string.getmoregolds)
            (getCachedView(R.id.gogogo) as? PowerTextView)?.text = ResourceUtils.getString(R.string.go)
            (getCachedView(R.id.gogogo) as? PowerTextView)?.setOnClickListener {
                // Only a response with non-null data changes anything. The status and index are
                // stored before the spin, and the button stays as it is until the rotation
                // completes.
                MaiMaiAgent.getNewReward().subscribe(object : ResponseCallback<HttpResponse<NewUserRewordResult?>?>() {
                    override fun onSuccess(response: HttpResponse<NewUserRewordResult?>?) {
                        if (response?.data != null) {
                            newUserRewordItem?.status = 2
                            newUserRewordItem?.index = response.data?.index ?: 0
                            // Copies the new status and drawn index into RewardManager.
                            RewardManager.getInstance().update(2, newUserRewordItem?.index ?: 0)
                            (getCachedView(R.id.wheel_view) as? WheelView1)?.rotateTo(response?.data?.index ?: 0, object : WheelView1.OnRotateListener {
                                override fun onComplete() {
                                    (getCachedView(R.id.gogogo) as? PowerTextView)?.text = ResourceUtils.getString(R.string.confirm)
                                    (getCachedView(R.id.tips) as? TextView)?.text = ResourceUtils.getString(R.string.yournextrecharge, "${newUserRewordItem?.percentList?.get(newUserRewordItem!!.index)}%")
                                    (getCachedView(R.id.gogogo) as? PowerTextView)?.setOnClickListener { dismissAllowingStateLoss() }
                                }
                            })
                        }
                    }
                })
            }
            showTime()
        } else if (newUserRewordItem?.status == 2 || newUserRewordItem?.status == 3) {
            (getCachedView(R.id.gogogo) as? PowerTextView)?.text = ResourceUtils.getString(R.string.confirm)
            (getCachedView(R.id.tips) as? TextView)?.text = ResourceUtils.getString(R.string.yournextrecharge, "${newUserRewordItem?.percentList?.get(newUserRewordItem!!.index)}%")
            (getCachedView(R.id.gogogo) as? PowerTextView)?.setOnClickListener { dismissAllowingStateLoss() }
            (getCachedView(R.id.wheel_view) as? WheelView1)?.rotateToIndex(newUserRewordItem?.index ?: 0, null)
            showTime()
        }
    }

    fun showTime() {
        (getCachedView(R.id.time) as? TextView)?.visibility = View.VISIBLE
        // endTime is in seconds, since it is compared with the current time divided by 1000. For
        // example, endTime = now + 90 gives left = 90 and a 90,000 ms countdown. When left ≤ 0 the
        // time view becomes visible, but this method sets no text on it.
        val left = (newUserRewordItem?.endTime!!) - System.currentTimeMillis() / 1000
        if (left > 0) startCountDown(left)
    }

    /**
     * One day in milliseconds, 86,400,000.
     */
    val oneDay = (24 * 60 * 60 * 1000).toLong()

    private fun startCountDown(time: Long) {
        // Cancels any earlier timer so two timers never write to the time view at once.
        stopCountDown()
        countDownTimer = object : CountDownTimer(time * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var date = DateUtils.format(millisUntilFinished, "HH:mm:ss", DateUtils.DEFAULT_ZONE)
                // HH:mm:ss shows at most 23:59:59, so whole days are prepended. For 90,061,000 ms,
                // day = 1 and the "day" string is used. For two or more days the plural string is
                // used.
                val day = millisUntilFinished / oneDay
                if (day == 1L) {
                    date = "1 ${ResourceUtils.getString(R.string.day)} $date"
                } else if (day > 1) {
                    date = "$day ${ResourceUtils.getString(R.string.days)} $date"
                }
                (getCachedView(R.id.time) as? TextView)?.text = "${ResourceUtils.getString(R.string.EndIn)}$date"
            }

            // When the countdown reaches zero, the offer has ended and the dialog closes.
            override fun onFinish() {
                dismissAllowingStateLoss()
            }
        }
        countDownTimer?.start()
    }

    private fun stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from touching views after the dialog is destroyed.
        stopCountDown()
    }

    fun setRecyclerView() {
        // The list is hidden when rewards is null or empty.
        if ((newUserRewordItem?.rewards?.size ?: 0) > 0) {
            (getCachedView(R.id.recycler_view) as? RecyclerView)?.visibility = View.VISIBLE
            val adapter = Adapter()
            val lm = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            (getCachedView(R.id.recycler_view) as? RecyclerView)?.layoutManager = lm
            adapter.bindToRecyclerView((getCachedView(R.id.recycler_view) as? RecyclerView))
            adapter.setNewInstance(newUserRewordItem?.rewards)
        } else {
            (getCachedView(R.id.recycler_view) as? RecyclerView)?.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_newuser_reward
    }

    inner class Adapter : PTBaseAdapter<Reward?, BaseViewHolder?>(R.layout.new_reward_item) {
        override fun convert(helper: BaseViewHolder?, reward: Reward?) {
            super.convert(helper, reward)
            val icon = helper?.getViewOrNull<ImageView>(R.id.image)
            ImageLoader2.load(activity, icon, reward?.img)
            helper?.setText(R.id.gold, reward?.amount.toString())
            // Builds text such as "Goldx3pcs" from rewardName "Gold", num 3 and unit "pcs".
            helper?.setText(com.melnotia.kito.R.id.name, "${reward?.rewardName}x${reward?.num}${reward?.unit}")
        }
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Looks in the map first and falls back to findViewById on the current root view. Only
     * non-null results are stored, so an id that is absent is looked up again on every call.
     */
    protected fun getCachedView(id: Int): View? {
        var view: View? = views[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view
    }

    protected fun clearViews() {
        // After this, the next getCachedView call for each id searches the view tree again.
        views.clear()
    }

    companion object {

        @JvmStatic
        fun show(context: BaseActivity, isFirst: Boolean) {
            val dialog = NewRewardDialog()
            dialog.arguments = Bundle().apply { putBoolean("isFirst", isFirst) }
            dialog.showAllowingStateLoss(context.supportFragmentManager, "NewRewardDialog")
        }

    }

}
