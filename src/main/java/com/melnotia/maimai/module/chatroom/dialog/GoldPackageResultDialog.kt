/*
 * Shows a dialog that lists the rewards of a recharge detail as a grid of cells. create stores the
 * detail in the arguments, onCreate reads it back, and onViewCreated fills the grid and makes the
 * OK button close the dialog. Adapter1 fills each cell with the reward's image, amount, name, type
 * icon and count label. Tapping a cell's image opens a horse preview for type 4 rewards and a
 * detail dialog for all other types. Views are looked up through a per-id cache, which is emptied
 * when the view is destroyed.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.HorseInfoProvider as HorseRepository
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.net.model.room.UserCumulateRechargeDetail
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

class GoldPackageResultDialog:BaseDialog() {
    /**
     * Maps view ids to views found in the current view tree. It is cleared in onDestroyView so
     * that a recreated view never gets views from the old tree.
     */
    private val viewCache= mutableMapOf<Int, View>()

    /**
     * Set in onCreate from the arguments and read once in onViewCreated to fill the grid.
     */
    var userCumulateRechargeDetail: UserCumulateRechargeDetail? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_golden_package_result
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return ResourceUtils.dp(250f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the value that create stores under the same key. If the argument is missing this
        // throws NullPointerException, so the dialog is expected to be built through create.
        this.userCumulateRechargeDetail = (arguments?.getSerializable("userCumulateRechargeDetail") ?: throw NullPointerException("null cannot be cast to non-null type com.melnotia.maimai.net.model.room.UserCumulateRechargeDetail")) as UserCumulateRechargeDetail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setRecyclerView(this.findCachedView(R.id.recycler_view) as RecyclerView?, this.userCumulateRechargeDetail)

        (this.findCachedView(R.id.ok) as PowerTextView).setOnClickListener {
            this.dismissAllowingStateLoss()
        }
    }

    private fun setRecyclerView(recycler_view: RecyclerView?, rechargeDetail: UserCumulateRechargeDetail?){
        val adapter = this.Adapter1()

        // Column count is the reward count capped at 3, so 5 rewards give 3 columns and 2 rewards
        // give 2. The span count is kept at 1 or more, since GridLayoutManager needs a span
        // count of 1 or more.
        val min = 3.coerceAtMost(rechargeDetail?.rewardList?.size ?: 1).coerceAtLeast(1)
        recycler_view?.layoutManager = GridLayoutManager(recycler_view?.context, min)

        // Attaches the adapter to the list before the data is added.
        adapter.bindToRecyclerView(recycler_view!!)

        // rewardList must be non-null here. Each Reward becomes one cell, which Adapter1 binds.
        adapter.addData(rechargeDetail?.rewardList!!)
    }

    /**
     * It is an inner class so that bindItem can reach the dialog's activity and
     * childFragmentManager.
     */
    inner class Adapter1 : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.gold_package_item1) {
        override fun convert(baseViewHolder: BaseViewHolder?, o: Reward?) {
            this.bindItem(baseViewHolder, o)
        }

        protected fun bindItem(baseViewHolder: BaseViewHolder?, reward: Reward?) {
            val giftView = baseViewHolder?.getViewOrNull(R.id.recharge_gift)  as ImageView?
            ImageLoader2.load(this@GoldPackageResultDialog.activity, giftView, reward?.img)
            giftView?.setOnClickListener { view: View ->
                if(reward?.rewardType == 4){
                    val horseInfo = HorseRepository.getHorseInfo(reward.rewardId)
                    HorsePlayDialog.show(this@GoldPackageResultDialog.childFragmentManager, horseInfo)
                }else{
                    // The dialog is shown with an empty tag.
                    TotalRechargeDetailDialog.create(reward).showAllowingStateLoss(this@GoldPackageResultDialog.childFragmentManager, "")
                }
            }
            // For a null reward, calling toString on null gives the text "null", so both of these
            // fields would show "null".
            baseViewHolder?.setText(com.melnotia.kito.R.id.recharge_gold, reward?.amount.toString())
            baseViewHolder?.setText(com.melnotia.kito.R.id.name, reward?.rewardName.toString())

            reward?.let {
                val typeIcon = baseViewHolder?.getViewOrNull(R.id.type_icon) as ImageView?

                when(it.rewardType){
                    1->{
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_gift)
                    }

                    2->{
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_headware)
                    }

                    4->{
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_horse)
                    }

                    10->{
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_bubble)
                    }

                    else->{
                        typeIcon?.visibility = View.GONE
                    }
                }
            }


            val dayView = baseViewHolder?.getViewOrNull(com.melnotia.kito.R.id.day) as TextView?

            if((reward?.num ?: 0) > 0){
                dayView?.visibility = View.VISIBLE
                if(!TextUtils.isEmpty(reward?.unit)){
                    dayView?.text = "${reward?.num} ${reward?.unit}"
                }else{
                    dayView?.text = "x ${reward?.num}"
                }
            }else{
                dayView?.visibility = View.GONE
            }

            // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
            baseViewHolder?.getViewOrNull<View>(R.id.money)?.visibility = View.INVISIBLE
        }
    }

    // Looks up a view by id once and caches it until the view is destroyed
    fun findCachedView(id: Int):View?{
        val cached = this.viewCache[id]
        if(cached!=null) return cached

        // this.view is null before the view is created and after it is destroyed. In that case
        // null is returned and nothing is cached, so a later call looks the view up again.
        val view = this.view?.findViewById<View>(id)
        if(view!=null){
            this.viewCache[id] = view
            return view
        }

        return null
    }

    fun clearViewCache(){
        this.viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView, which drops the old tree whose views the cache still
        // holds.
        this.clearViewCache()
    }

    companion object {
        fun create(userCumulateRechargeDetail: UserCumulateRechargeDetail): GoldPackageResultDialog {
            val dialog = GoldPackageResultDialog()
            val bundle = Bundle()
            // Uses the same key that onCreate reads.
            bundle.putSerializable("userCumulateRechargeDetail", userCumulateRechargeDetail)
            dialog.arguments = bundle
            return dialog
        }
    }
}
