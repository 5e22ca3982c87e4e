/*
 * Shows the result of a gold lottery draw as a bottom dialog. It has a grid of won rewards, an
 * optional second grid of lucky rewards, and a "draw again" button whose count, cost and colour
 * follow the draw type. newInstance stores the type, lottery info and both reward lists in plain
 * fields rather than in the arguments bundle. onViewCreated reads those fields to fill the layout,
 * calling setupRecyclerView once per grid to pick its adapter and column count. OK only closes the
 * dialog, while the again button passes the stored type to the parent GoldDrawFragment before
 * closing.
 */
package com.melnotia.maimai

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.model.gd.GoldLotteryInfo
import com.melnotia.maimai.net.model.gd.RewardItem
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import kotlin.jvm.JvmStatic

class ResultFragment : BottomDialog() {
    /**
     * Selects which lotteryTimes entry and which button colour onViewCreated uses; the companion
     * defines 1, 10 and 100 as the three values.
     */
    var type = type_5
    var result: List<RewardItem>? = null
    var luckyRewards: List<RewardItem>? = null
    var info: GoldLotteryInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_dialog_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup, including the click listeners and gradient titles, happens only when result
        // is non-null; otherwise the layout shows unfilled and its buttons do nothing.
        if (result != null) {

            // An empty result hides the first grid, and a null luckyRewards counts as size 0, so
            // the doubloP block is hidden in both cases.
            if ((result?.size ?: 0) < 1) {
                requireView().findViewById<RecyclerView>(R.id.recycler_view1).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.recycler_view1).visibility = View.VISIBLE
            }
            if ((luckyRewards?.size ?: 0) < 1) {
                requireView().findViewById<LinearLayout>(R.id.doubloP).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.doubloP).visibility = View.VISIBLE
            }

            // setupRecyclerView returns early on an empty list, so a hidden grid is left with no
            // adapter or layout manager.
            setupRecyclerView(requireView().findViewById(R.id.recycler_view1), result!!)
            if (luckyRewards != null) {
                setupRecyclerView(requireView().findViewById(R.id.recycler_view2), luckyRewards!!)
            }
            // type_5 reads lotteryTimes[0] and type_50 reads lotteryTimes[1], while every other
            // value, including type_500, reads lotteryTimes[2]. For example, with type_50,
            // lotteryTimes[1] = 10 and lotteryPrice 20, the button says draw again 10 and shows
            // 200 gold. A null lotteryPrice gives 0.
            if (type == type_5) {
                if (info != null && info!!.lotteryTimes != null && info!!.lotteryTimes?.get(0) != null) {
                    var i = info!!.lotteryTimes?.get(0)!!
                    requireView().findViewById<TextView>(R.id.again_txt).text = getString(R.string.Draw_again, "" + i)
                    requireView().findViewById<TextView>(R.id.gold).text = "" + (info?.lotteryPrice ?: 0) * i
                    requireView().findViewById<LinearLayout>(R.id.again).setBackgroundResource(R.drawable.blue)
                    val tv7: TextView? = requireView().findViewById<TextView>(R.id.again_txt)
                    tv7?.setShadowLayer(3.0f, 0.0f, 1.0f, Color.parseColor("#FF0662D1"))
                }
            } else if (type == type_50) {
                if (info != null && info!!.lotteryTimes != null && info!!.lotteryTimes?.get(1) != null) {
                    var i = info!!.lotteryTimes?.get(1)!!
                    requireView().findViewById<TextView>(R.id.again_txt).text = getString(R.string.Draw_again, "" + i)
                    requireView().findViewById<TextView>(R.id.gold).text = "" + (info?.lotteryPrice ?: 0) * i
                    requireView().findViewById<LinearLayout>(R.id.again).setBackgroundResource(R.drawable.red)
                    val tv7: TextView? = requireView().findViewById<TextView>(R.id.again_txt)
                    tv7?.setShadowLayer(3.0f, 0.0f, 1.0f, Color.parseColor("#FFD10655"))
                }
            } else {
                if (info != null && info!!.lotteryTimes != null && info!!.lotteryTimes?.get(2) != null) {
                    var i = info!!.lotteryTimes?.get(2)!!
                    requireView().findViewById<TextView>(R.id.again_txt).text = getString(R.string.Draw_again, "" + i)
                    requireView().findViewById<TextView>(R.id.gold).text = "" + (info?.lotteryPrice ?: 0) * i
                    requireView().findViewById<LinearLayout>(R.id.again).setBackgroundResource(R.drawable.gold)
                    val tv7: TextView? = requireView().findViewById<TextView>(R.id.again_txt)
                    tv7?.setShadowLayer(3.0f, 0.0f, 1.0f, Color.parseColor("#FFD16506"))
                }
            }
            // Listeners are attached here, after the texts are set, and only inside the non-null
            // result branch.
            requireView().findViewById<PowerTextView>(R.id.ok).setOnClickListener { v: View -> onOkClick(v) }
            requireView().findViewById<LinearLayout>(R.id.again).setOnClickListener { v: View -> onAgainClick(v) }
            val cong: TextView851 = requireView().findViewById<TextView851>(R.id.cong)
            // The gradient runs top to bottom over 17dp converted to pixels; CLAMP keeps the end
            // colour for any glyph taller than that. The shader goes on the view's paint, so
            // invalidate is needed to redraw the title with it.
            var shader: Shader? = LinearGradient(0.0f, 0.0f, 0.0f, AppGlobals.ResourceUtils.dpToPx(17f).toFloat(),
                    Color.parseColor("#FFFAB887"), Color.parseColor("#FFF44F4F"), Shader.TileMode.CLAMP)
            cong.paint.shader = shader
            requireView().findViewById<TextView851>(R.id.cong).invalidate()
            val doublo: TextView851 = requireView().findViewById<TextView851>(R.id.doublo)
            shader = LinearGradient(0.0f, 0.0f, 0.0f, AppGlobals.ResourceUtils.dpToPx(17f).toFloat(),
                    Color.parseColor("#FFEDEB38"), Color.parseColor("#FFFAA53F"), Shader.TileMode.CLAMP)
            doublo.paint.shader = shader
            requireView().findViewById<TextView851>(R.id.doublo).invalidate()
        }
    }

    private fun onOkClick(view: View) {
        // Dismissing with state loss allowed avoids the exception a normal dismiss throws once the
        // host state has been saved.
        dismissAllowingStateLoss()
    }

    // Asks the parent draw screen to draw again with the same type, then closes
    private fun onAgainClick(view: View) {
        (parentFragment as GoldDrawFragment).startDraw(type)
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Binds a reward in the main grid: the rare overlay follows item.rare, the image is loaded
     * through ImageLoader2, and the count is shown as "* " plus the number.
     */
    inner class ResultAdapter : PTBaseAdapter<RewardItem, BaseViewHolder>(R.layout.fragment_dialog_result_item) {
        override fun convert(helper: BaseViewHolder?, item: RewardItem) {
            if (item.rare) {
                helper?.setVisible(R.id.result_img_rare, true)
            } else {
                helper?.setVisible(R.id.result_img_rare, false)
            }
            val iv = helper?.getViewOrNull<ImageView>(R.id.result_img)
            ImageLoader2.loadImage(activity, iv, item.reward.img)
            helper?.setText(R.id.result_name, "" + item.reward.rewardName)
            helper?.setText(R.id.result_num, "* " + item.reward.num)
        }
    }

    /**
     * Same binding as ResultAdapter, but the image also gets the yell_item background;
     * setupRecyclerView uses it for any grid other than recycler_view1.
     */
    inner class ResultAdapter1 : PTBaseAdapter<RewardItem, BaseViewHolder>(R.layout.fragment_dialog_result_item) {
        override fun convert(helper: BaseViewHolder?, item: RewardItem) {
            if (item.rare) {
                helper?.setVisible(R.id.result_img_rare, true)
            } else {
                helper?.setVisible(R.id.result_img_rare, false)
            }
            val iv = helper?.getViewOrNull<ImageView>(R.id.result_img)
            ImageLoader2.loadImage(activity, iv, item.reward.img)
            iv?.setBackgroundResource(R.drawable.yell_item)
            helper?.setText(R.id.result_name, "" + item.reward.rewardName)
            helper?.setText(R.id.result_num, "* " + item.reward.num)
        }
    }

    private fun setupRecyclerView(recyclerView: RecyclerView, result: List<RewardItem>) {
        if (result.isEmpty()) return
        var adapter: PTBaseAdapter<*, *>? = null
        // The adapter is chosen by checking whether the given view is the recycler_view1 instance
        // in this layout.
        if (recyclerView == requireView().findViewById<RecyclerView>(R.id.recycler_view1)) {
            adapter = ResultAdapter()
        } else {
            adapter = ResultAdapter1()
        }
        // The column count is the smaller of the list size and 4: 3 rewards give 3 columns in one
        // row, and 10 rewards give 4 columns over 3 rows.
        val i: Int
        if (result.size < 4) {
            i = result.size
        } else {
            i = 4
        }
        recyclerView.layoutManager = GridLayoutManager(context, i)
        recyclerView.adapter = adapter
        // The list is copied into a new mutable list before being handed to the adapter, so later
        // changes to the adapter's data do not touch the caller's list.
        if (result != null) (adapter as PTBaseAdapter<RewardItem, BaseViewHolder>).setNewInstance(result.toMutableList())
    }

    companion object {
        val type_5 = 1
        val type_50 = 10
        val type_500 = 100

        @JvmStatic
        fun newInstance(type: Int, info: GoldLotteryInfo?, data: List<RewardItem>?, luckyRewards: List<RewardItem>?): ResultFragment {
            val fragment = ResultFragment()
            fragment.type = type
            fragment.result = data
            fragment.info = info
            fragment.luckyRewards = luckyRewards
            return fragment
        }
    }
}
