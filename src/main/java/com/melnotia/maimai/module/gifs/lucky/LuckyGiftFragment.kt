/*
 * Shows one lucky gift: newInstance stores a LuckyGiftDetail in the arguments bundle, and onCreate
 * reads it back. Once the activity exists, the header views are looked up and filled with the main
 * reward's name, image and formatted amount. The gift's rewards go into a three-column grid
 * through the nested adapter, which binds each Reward to an item layout. The fragment must be
 * built through newInstance, since onCreate reads its data only from the arguments.
 */
package com.melnotia.maimai.module.gifs.lucky

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.net.model.room.LuckyGiftDetail
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.AmountFormatter

/**
 * @ClassName: LuckyGiftFragment
 * @Description: 幸运包内页Fragment
 */
class LuckyGiftFragment : BaseFragment() {
    /**
     * 静态对象
     */
    companion object {
        private const val KEY_DATA = "LuckyGiftData"

        /**
         * The detail is stored as a Serializable under KEY_DATA, so LuckyGiftDetail must be
         * Serializable and the system can rebuild the fragment with the same data.
         */
        fun newInstance(luckyGiftBean: LuckyGiftDetail): LuckyGiftFragment {
            val fragment = LuckyGiftFragment()
            val args = Bundle()
            args.putSerializable(KEY_DATA, luckyGiftBean)
            fragment.arguments = args
            return fragment
        }

        /**
         * 幸运包内页适配器
         */
        private class LuckyGiftAdapter : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.item_fragment_luckygift) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder?, item: Reward?) {
                // ic_gift_default is passed as the default drawable for the reward image.
                ImageLoader2.load(
                    mContext,
                    (helper?.getViewOrNull(R.id.iv_lucky_item_image) as ImageView?),
                    item?.img,
                    R.drawable.ic_gift_default)
                helper?.setText(R.id.tv_lucky_item_name, item?.rewardName)
                val amountLayout = helper?.getViewOrNull(R.id.itl_lucky_item) as IconTextLayout?
                amountLayout?.setText(item?.let { AmountFormatter.format(it.amount) })
                val numberView = helper?.getViewOrNull(R.id.tv_lucky_item_nums) as TextView?
                if((item?.num ?: 0) > 0 && !TextUtils.isEmpty(item?.unit)){
                    numberView?.visibility = View.VISIBLE
                    numberView?.text = "${item?.num} ${item?.unit}"
                }else{
                    numberView?.visibility = View.GONE
                }

            }
        }
    }

    private var luckyGiftBean: LuckyGiftDetail? = null
    private var luckyGiftRecyclerView: RecyclerView? = null
    private var luckyGiftImage: ImageView? = null
    private var luckyGiftMoney: TextView? = null
    private var luckyGiftName: TextView? = null
    private var luckyGiftAdapter: LuckyGiftAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments.let {
            // If the key is missing, luckyGiftBean stays null and the views receive null values
            // instead of failing.
            if (it?.containsKey(KEY_DATA) == true) {
                luckyGiftBean = it.getSerializable(KEY_DATA) as LuckyGiftDetail?
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_luckygift
    }

    private fun initView() {
        luckyGiftRecyclerView = findViewById(R.id.rcv_luckygift_gifts) as RecyclerView?
        luckyGiftName = findViewById(R.id.tv_lucky_dip_name) as TextView?
        luckyGiftImage = findViewById(R.id.iv_lucky_dip_image) as ImageView?
        luckyGiftMoney = findViewById(R.id.tv_lucky_dip_money) as TextView?
    }

    /**
     * initView must run before update, because update writes to the views that initView finds.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        update()
    }

    private fun update() {
        luckyGiftName?.text = luckyGiftBean?.luckyDipGift?.rewardName
        ImageLoader2.load(context, luckyGiftImage, luckyGiftBean?.luckyDipGift?.img)
        luckyGiftMoney?.text = luckyGiftBean?.luckyDipGift?.let { AmountFormatter.format(it.amount) }

        // Three rewards fill each row of the grid.
        val gridLayoutManager = GridLayoutManager(context, 3)
        luckyGiftRecyclerView?.layoutManager = gridLayoutManager

        // Each call makes a new adapter and binds it to the grid before handing over the list,
        // replacing any earlier adapter.
        luckyGiftAdapter = LuckyGiftAdapter()
        luckyGiftAdapter?.bindToRecyclerView(luckyGiftRecyclerView)
        luckyGiftAdapter?.setNewInstance(luckyGiftBean?.luckyGiftList)

    }
}
