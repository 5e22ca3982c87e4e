/*
 * Shows a ranking list in a bottom dialog, with the user's own entry pinned above the shared
 * ranking. When the view is created, loadData requests the ranking from MaiMaiAgent. On success it
 * builds a single list with the user's entry first and the ranking after it, then hands it to
 * setupRecycerView. Each row is drawn by the inner adapter in bindRankItem. A row shows either a
 * medal image or a numeric rank, chosen from its list position.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.LotteryRank
import com.melnotia.maimai.net.model.gd.LotteryRankItem
import com.melnotia.maimai.ui.glide.ImageLoader2
import androidx.recyclerview.widget.RecyclerView

class RankFragment : BottomDialog() {
    companion object {
        @JvmStatic
        fun newInstance(): RankFragment {
            // The arguments bundle is empty, and onCreate reads nothing from it.
            return RankFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    /**
     * Both getters look the view up again on every access, and return null before onCreateView or
     * after onDestroyView.
     */
    private val back_btn: ImageView? get() = view?.findViewById(R.id.back_btn)
    private val recycler_view: RecyclerView? get() = view?.findViewById(R.id.recycler_view)

    override fun getLayoutId(): Int {
        return R.layout.fragment_gdrank
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so the fragment's view exists and the recycler_view
        // getter can resolve when the response arrives.
        loadData()
        back_btn?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadData() {
        MaiMaiAgent.fetchRank().subscribeWith(object : ResponseCallback<HttpResponse<LotteryRank>>() {
            override fun onSuccess(resp: HttpResponse<LotteryRank>?) {
                // If the response or its data is null, nothing is bound and the list stays empty.
                if (resp?.data != null) {
                    // The user's own entry goes first, followed by the ranking list
                    var datas = arrayListOf<LotteryRankItem>()
                    // Because the user's entry takes position 0, the ranking item at index k is
                    // drawn at adapter position k + 1. bindRankItem depends on this offset.
                    datas.add(resp.data!!.userRank)
                    datas.addAll(resp.data!!.rank)

                    setupRecycerView(datas)
                }
            }
        })
    }

    fun setupRecycerView(data: List<LotteryRankItem>) {
        var adapter = MyAdapter()
        // Each successful load creates and attaches a new adapter instead of updating an existing
        // one.
        adapter.bindToRecyclerViewWithLinearLayoutManager(recycler_view)
        adapter.setNewInstance(data.toMutableList())
    }

    inner class MyAdapter : PTBaseAdapter<LotteryRankItem, BaseViewHolder>(R.layout.fragment_gdrank_item) {
        override fun convert(holder: BaseViewHolder?, item: LotteryRankItem) {
            bindRankItem(holder, item)
        }

        protected fun bindRankItem(holder: BaseViewHolder?, item: LotteryRankItem) {
            var position = holder?.layoutPosition
            var rankimg = holder?.getViewOrNull<ImageView>(R.id.rankimg)
            var bg = holder?.getViewOrNull<View>(R.id.bg)
            // Recycled holders may still carry the highlighted background from position 0, so
            // every bind first resets it to the default.
            bg?.setBackgroundResource(R.drawable.rankitembg)
            // Position 0 is the user's row, so its medal is chosen from item.rank. Positions 1 to
            // 3 get medals purely by position, on the assumption that the ranking list starts at
            // first place. Every other row shows its rank as text.
            when (position) {
                0 -> {
                    bg?.setBackgroundResource(R.drawable.rankitembgme)
                    holder?.setGone(R.id.myrank, false)
                    holder?.setGone(R.id.rankimg, true)
                    when {
                        // If rank is null, the !! operator throws a NullPointerException during
                        // binding.
                        item.rank!! == 1 -> {
                            holder?.setGone(R.id.myrank, true)
                            holder?.setGone(R.id.rankimg, false)
                            rankimg?.setImageResource(R.drawable.rank1)

                        }
                        item.rank!! == 2 -> {
                            holder?.setGone(R.id.myrank, true)
                            holder?.setGone(R.id.rankimg, false)
                            rankimg?.setImageResource(R.drawable.rank2)

                        }
                        item.rank!! == 3 -> {
                            holder?.setGone(R.id.myrank, true)
                            holder?.setGone(R.id.rankimg, false)
                            rankimg?.setImageResource(R.drawable.rank3)
                        }
                        else -> {
                            holder?.setGone(R.id.myrank, false)
                            holder?.setGone(R.id.rankimg, true)
                        }
                    }
                }
                1 -> {
                    holder?.setGone(R.id.myrank, true)
                    holder?.setGone(R.id.rankimg, false)
                    rankimg?.setImageResource(R.drawable.rank1)

                }
                2 -> {
                    holder?.setGone(R.id.myrank, true)
                    holder?.setGone(R.id.rankimg, false)
                    rankimg?.setImageResource(R.drawable.rank2)

                }
                3 -> {
                    holder?.setGone(R.id.myrank, true)
                    holder?.setGone(R.id.rankimg, false)
                    rankimg?.setImageResource(R.drawable.rank3)

                }
                else -> {
                    holder?.setGone(R.id.myrank, false)
                    holder?.setGone(R.id.rankimg, true)
                }
            }
            // The text is set on every row, even where it is hidden. For example, a rank of 7
            // shows "7", while a rank of 150 exceeds 99 and shows "+99".
            var rank = item.rank!!.toString()
            if (item.rank!! > 99) {
                rank = "+99"
            }
            holder?.setText(R.id.myrank, rank)
            val img = holder?.getViewOrNull<ImageView>(R.id.img)
            ImageLoader2.loadImage(context, img, item.avatar, 0)
            holder?.setText(R.id.name, item.nickname)
            holder?.setText(R.id.amount, item.amount.toString())
        }
    }
}
