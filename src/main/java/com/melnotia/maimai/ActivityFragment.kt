/*
 * A bottom dialog that fetches the user's score data once and shows it on three tabs: rules,
 * supporter ("send") tiers and receiver ("get") tiers. The server response is stored in info by
 * setupData, which wires the tab buttons, opens the send tab and fills the rules page. Each tier
 * tab is a five-column grid built by MyAdapterTask. Binding a tier row also picks the selected
 * tier, draws the tab's progress bar and fills that tier's reward grid below. handleClick and
 * setupRecycerViewItem let a tap move that selection and update the remaining-points text.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals
import com.melnotia.maimai.events.GiftEvent
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.LotteryScoreConfigVO
import com.melnotia.maimai.net.model.gd.LotteryScoreIntro
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.ImageLoader2

/**
 * Tab content is rebuilt from the stored info each time a tier tab is opened, and length must be
 * set before any progress bar is drawn.
 */
class ActivityFragment : BottomDialog() {
     /**
      * Last loaded score data, or null until the first successful fetch. While it is null,
      * switching tabs only changes visibility and builds no tier lists.
      */
     var info: LotteryScoreIntro? = null

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         if (arguments != null) {
         }
     }

     override fun getLayoutId(): Int {
         return R.layout.fragment_act
     }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
         super.onViewCreated(view, savedInstanceState)
         loadData()

         // dismissAllowingStateLoss lets the dialog close even after the host has saved its state,
         // where a plain dismiss would throw.
         requireView().findViewById<ImageView>(R.id.back_btn)?.setOnClickListener {

             dismissAllowingStateLoss()
         }
         // Posts a refresh event to the bus and leaves the dialog open.
         requireView().findViewById<TextView>(R.id.sendgiftsend)?.setOnClickListener {
             EventBus.post(GiftEvent.RefreshEvent())
         }
         // Width of one of the five progress segments
         length = ScreenUtils.getScreenWidth(activity) / 5
     }

     override fun onDestroyView() {
         super.onDestroyView()

     }


     /**
      * Pixel width set in onViewCreated and 0 before that. Both progress bars use length * 5 as
      * their max, and each tier marker sits at the centre of its segment.
      */
     var length: Int = 0
     /**
      * Requests the score data. The callback fills the dialog only when the response carries a
      * non-null payload.
      */
     private fun loadData() {
         MaiMaiAgent.fetchScore()
             .subscribeWith(object : ResponseCallback<HttpResponse<LotteryScoreIntro?>?>() {
                 override fun onSuccess(data: HttpResponse<LotteryScoreIntro?>?) {
                     // requireView throws once the view is destroyed, and the response can arrive
                     // after the dialog has closed.
                     if (this@ActivityFragment.view == null) return
                     onScoreLoaded(data)
                 }

                 // A null response or null payload is ignored and leaves the dialog in its layout
                 // defaults.
                 fun onScoreLoaded(data: HttpResponse<LotteryScoreIntro?>?) {
                     if (data != null) {
                         val content = data.data
                         content?.let {
                             setupData(it)

                         }
                     }
                 }
             })
     }


     /**
      * Switches among the three tabs: 0 is rules, 1 is send (supporter) and 2 is get (receiver).
      * Exactly one content parent is made visible and only its tab button gets the xz background.
      * For tabs 1 and 2 the tier grid is rebuilt from info on every switch.
      */
     private fun selectPage(index: Int) {
         when (index) {
             0 -> {
                 requireView().findViewById<View>(R.id.sendtaskparent).visibility=View.INVISIBLE
                 requireView().findViewById<View>(R.id.gettaskparent).visibility=View.INVISIBLE
                 requireView().findViewById<View>(R.id.ruleparent).visibility=View.VISIBLE
                 requireView().findViewById<TextView>(R.id.index1)
                     .setBackgroundResource(R.drawable.xz)
                 requireView().findViewById<TextView>(R.id.index2)
                     .setBackgroundResource(R.drawable.wxz)
                 requireView().findViewById<TextView>(R.id.index3)
                     .setBackgroundResource(R.drawable.wxz)
             }
             1 -> {
                 requireView().findViewById<View>(R.id.sendtaskparent).visibility=View.VISIBLE
                 requireView().findViewById<View>(R.id.gettaskparent).visibility=View.INVISIBLE
                 requireView().findViewById<View>(R.id.ruleparent).visibility=View.INVISIBLE
                 requireView().findViewById<TextView>(R.id.index1)
                     .setBackgroundResource(R.drawable.wxz)
                 requireView().findViewById<TextView>(R.id.index2)
                     .setBackgroundResource(R.drawable.xz)
                 requireView().findViewById<TextView>(R.id.index3)
                     .setBackgroundResource(R.drawable.wxz)
                 info?.let {
                     setupSendTask(it)
                 }

             }
             2 -> {
                 requireView().findViewById<View>(R.id.sendtaskparent).visibility=View.INVISIBLE
                 requireView().findViewById<View>(R.id.gettaskparent).visibility=View.VISIBLE
                 requireView().findViewById<View>(R.id.ruleparent).visibility=View.INVISIBLE
                 requireView().findViewById<TextView>(R.id.index1)
                     .setBackgroundResource(R.drawable.wxz)
                 requireView().findViewById<TextView>(R.id.index2)
                     .setBackgroundResource(R.drawable.wxz)
                 requireView().findViewById<TextView>(R.id.index3)
                     .setBackgroundResource(R.drawable.xz)
                 info?.let {
                     setupGetTask(it)
                 }
             }
         }
     }

     /**
      * Shows the rule page's reward list in a three-column grid with a new adapter on each call.
      */
     fun setupGifts(giftsInfo: List<Reward>) {
         val adapterGift = MyAdapter()

         val layoutManager = GridLayoutManager(context, 3)
         requireView().findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = layoutManager
         requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapterGift
         adapterGift.setNewInstance(giftsInfo.toMutableList())
     }

     /**
      * info must be stored before selectPage(1), because selectPage reads it to build the send
      * tier grid.
      */
     private fun setupData(activityInfo: LotteryScoreIntro) {
         info = activityInfo
         requireView().findViewById<TextView>(R.id.index1).setOnClickListener(View.OnClickListener {
             selectPage(0)
         })
         requireView().findViewById<TextView>(R.id.index2).setOnClickListener(View.OnClickListener {
             selectPage(1)
         })
         requireView().findViewById<TextView>(R.id.index3).setOnClickListener(View.OnClickListener {
             selectPage(2)
         }
         )
         // The dialog opens on the send tab, not the rules tab.
         selectPage(1)
         setupRules(activityInfo)

     }

     /**
      * Shows the receiver score and builds the receiver tier grid with adapter type 1, which pairs
      * with recycler_view_get, gift_get and progress_barget.
      */
     private fun setupGetTask(activityInfo: LotteryScoreIntro) {
         requireView().findViewById<TextView>(R.id.getscore)?.text="" +activityInfo?.receiverScore
         activityInfo?.receiverConfigs?.let {
             setupRecycerView(
                 it,
                 requireView().findViewById<RecyclerView>(R.id.recycler_view_get) , 1
             )
         }
     }

     /**
      * Shows the supporter score and builds the supporter tier grid with adapter type 2, which
      * pairs with recycler_view_send, gift_send and progress_barsend.
      */
     private fun setupSendTask(activityInfo: LotteryScoreIntro) {
         requireView().findViewById<TextView>(R.id.sendscore)?.text="" +activityInfo?.supporterScore

         activityInfo?.supporterConfigs?.let {
             setupRecycerView(it, requireView().findViewById<RecyclerView>(R.id.recycler_view_send),
                 2)
         }
     }

     /**
      * Joins the rule articles with a blank line between them and none after the last one. For
      * example, ["A", "B"] becomes "A\n\nB".
      */
     private fun setupRules(activityInfo: LotteryScoreIntro) {
         var rule = ""
         activityInfo?.rule?.articles?.forEachIndexed { index, s ->
             if (index == activityInfo.rule.articles.size - 1) {
                 rule += s
             } else {
                 rule += "$s\n\n"
             }

         }
         requireView().findViewById<TextView>(R.id.rule_text)?.text = rule
             // An empty giftTitles keeps whatever title the layout already shows.
             if (!TextUtils.isEmpty(activityInfo.rule.giftTitles)){
                 requireView().findViewById<TextView>(R.id.rule_title)?.text = activityInfo.rule.giftTitles
             }
         setupGifts(activityInfo.rule.gifts)
     }

     /**
      * Creates a new MyAdapterTask on every call, so its received flag starts false again and the
      * automatic tier selection runs again each time the tab is opened. The five columns hold one
      * tier each.
      */
     fun setupRecycerView(
         data: List<LotteryScoreConfigVO>,
         rv: RecyclerView,
         type: Int
     ) {
         val adapter = MyAdapterTask(type)

         rv.layoutManager = GridLayoutManager(context, 5)
         adapter.bindToRecyclerView(rv)
         adapter.setNewInstance(data.toMutableList())
     }

     /**
      * Attaches the tap handler for one tier cell. A tap clears the bg highlight on every attached
      * child of the matching tier grid, highlights the tapped cell and shows that tier's rewards.
      * Type 1 uses the get views and any other type uses the send views.
      */
     private fun handleClick(
         adapter: MyAdapterTask?,
         holder: BaseViewHolder?,
         item: LotteryScoreConfigVO
     ) {
         holder?.itemView?.setOnClickListener { view ->
             if (adapter != null) {
                 if (adapter.type == 1) {
                     val childCount = requireView().findViewById<RecyclerView>(R.id.recycler_view_get)?.childCount
                     if (childCount != null) {
                         for (childIndex in 0..childCount) {
                             requireView().findViewById<RecyclerView>(R.id.recycler_view_get)?.getChildAt(childIndex)
                                 ?.findViewById<View>(R.id.bg)?.visibility = View.GONE
                         }
                     }

                     view.findViewById<View>(R.id.bg)?.visibility = View.VISIBLE

                     setupRecycerViewItem(adapter.type, item, requireView().findViewById<RecyclerView>(R.id.gift_get))
                 } else {
                     val childCount = requireView().findViewById<RecyclerView>(R.id.recycler_view_send)?.childCount
                     if (childCount != null) {
                         for (childIndex in 0..childCount) {
                             requireView().findViewById<RecyclerView>(R.id.recycler_view_send)?.getChildAt(childIndex)
                                 ?.findViewById<View>(R.id.bg)?.visibility = View.GONE
                         }
                     }
                     view.findViewById<View>(R.id.bg)?.visibility = View.VISIBLE
                     setupRecycerViewItem(adapter.type, item, requireView().findViewById<RecyclerView>(R.id.gift_send))
                 }

             }
         }
     }

     /**
      * Fills the area below a tier grid for the chosen tier: the points still missing and a grid
      * of that tier's rewards.
      */
     fun setupRecycerViewItem(type: Int, data: LotteryScoreConfigVO, recycler_view: RecyclerView) {

         // A tier without rewards returns early, so the remaining-points text and the reward grid
         // keep showing the previously chosen tier.
         if (data.rewards.size<1){return}

             if (type == 1) {

                 info?.let {
                     // The shortfall is clamped at zero. For example, a tier score of 500 with a
                     // receiver score of 320 shows 180, and a score of 600 shows 0.
                     val nb = Math.max(
                         0,
                         data.score - it.receiverScore
                     )
                     requireView().findViewById<TextView>(R.id.getrest)?.text =
                         Html.fromHtml("<font color='#FFD88A'>" + nb  + "</font> " +  AppGlobals.ResourceUtils.getString(R.string.points_ava))
                     // A received tier hides the remaining-points line.
                     if (data.received) {
                         requireView().findViewById<TextView>(R.id.getrest)?.visibility = View.GONE
                     } else {
                         requireView().findViewById<TextView>(R.id.getrest)?.visibility =
                             View.VISIBLE
                     }
                 }

             } else {
                 info?.let {
                     val nb = Math.max(
                         0,
                         data.score - it.supporterScore
                     )
                     requireView().findViewById<TextView>(R.id.sendrest)?.text =
                         Html.fromHtml("<font color='#FFD88A'>" + nb  + "</font> " + AppGlobals.ResourceUtils.getString(R.string.points_ava) )
                     if (data.received) {
                         requireView().findViewById<TextView>(R.id.sendrest)?.visibility = View.GONE
                     } else {
                         requireView().findViewById<TextView>(R.id.sendrest)?.visibility = View.VISIBLE
                     }
                 }

             }
             val adapter = MyAdapterTaskItem(data)
             // Uses one column per reward up to four. For example, 2 rewards give 2 columns and 6
             // rewards give 4 columns over two rows.
             val column = if (data.rewards.size < 4) data.rewards.size else 4
             recycler_view.layoutManager = GridLayoutManager(context, column)

             adapter.bindToRecyclerView(recycler_view)
             adapter.setNewInstance(data.rewards)


     }

     /**
      * Adapter for one row of five tier cells. type selects the receiver (1) or supporter (other)
      * views and scores that the selection and progress logic use.
      */
     inner class MyAdapterTask @JvmOverloads constructor(var type: Int = 1) :
         PTBaseAdapter<LotteryScoreConfigVO, BaseViewHolder>(R.layout.fragment_act_get_item) {
         /**
          * Becomes true after the first row is auto-selected, so later rows in the same adapter
          * only match the last-row clause of the selection test.
          */
         var received: Boolean = false

         override fun convert(holder: BaseViewHolder?, item: LotteryScoreConfigVO) {
             bindTask(holder, item)
         }

         /**
          * Shows the tier score, plus either the yilingqu badge with no text for a received tier
          * or the gd1 badge numbered by position + 1. It then decides whether this row is the
          * selected tier.
          */
         protected fun bindTask(holder: BaseViewHolder?, item: LotteryScoreConfigVO) {
             val view: TextView? = holder?.getViewOrNull(R.id.img)
             holder?.setText(R.id.name, "" +item.score)

               if (item.received) {

                   view?.setBackgroundResource(R.drawable.yilingqu)
                   holder?.setText(R.id.img, "")
               } else {
                   view?.setBackgroundResource(R.drawable.gd1)
                   holder?.setText(R.id.img, (holder.getLayoutPosition() + 1).toString())
               }
             // The click listener is set again on every bind, so the current holder always carries
             // the current item.
             handleClick(this, holder, item)
             // Select the first unclaimed tier, or the last tier once it has been claimed
             if ((!item.received && !received) || (holder?.getLayoutPosition() == 4 && item.received)) {
                   // For example, with statuses received, received, open, open, open, the row at
                   // position 2 is selected. With all five received, position 4 is selected.
                   received = true
                   holder?.setGone(R.id.bg, false)
                   if (type == 1) {
                       // Fills the reward area 200 ms later on the gift_send view's queue. The
                       // view is checked again first because the dialog may be gone by then.
                       requireView().findViewById<RecyclerView>(R.id.gift_send)
                           .postDelayed({ if (this@ActivityFragment.view != null) setupRecycerViewItem((type), (item), requireView().findViewById<RecyclerView>(R.id.gift_get)) }, 200)

                       // Maps the score onto the bar. Tier k's marker is at length * k + length /
                       // 2, and a score between two tiers is placed by linear interpolation
                       // between their markers.
                       info?.let { activityInfo ->
                           val max = length * 5
                           requireView().findViewById<ProgressBar>(R.id.progress_barget).max=max
                           var nb = activityInfo.receiverScore.toInt()
                           // Reads the first five tier scores, so a non-null tier list is expected
                           // to hold at least five entries. A null list gives 0 for every tier.
                           val pid0 = activityInfo.receiverConfigs?.get(0)?.score ?: 0L
                           val pid1 = activityInfo.receiverConfigs?.get(1)?.score ?: 0L
                           val pid2 = activityInfo.receiverConfigs?.get(2)?.score ?: 0L
                           val pid3 = activityInfo.receiverConfigs?.get(3)?.score ?: 0L
                           val pid4 = activityInfo.receiverConfigs?.get(4)?.score ?: 0L
                           // Worked example with length 200 and tiers 100/200/300/400/500. A score
                           // of 250 falls in the pid1 branch: 200 + 100 + (50 / 100) * 200 = 400.
                           // A score of 50 falls in the last branch: 50 / 100 * 100 = 50. A score
                           // above 500 fills the bar to 1000.
                           val prog = when {
                               nb > pid4 -> {
                                   max.toFloat()
                               }
                               nb > pid3 -> {
                                   length * 3 + length / 2 + (nb - pid3).toFloat() / (pid4 - pid3) * length
                               }
                               nb > pid2 -> {
                                   length * 2 + length / 2 + (nb - pid2).toFloat() / (pid3 - pid2) * length
                               }
                               nb > pid1 -> {
                                   length * 1 + length / 2 + (nb - pid1).toFloat() / (pid2 - pid1) * length
                               }
                               nb > pid0 -> {
                                   length * 0 + length / 2 + (nb - pid0).toFloat() / (pid1 - pid0) * length
                               }
                               else -> {
                                   (nb.toFloat() + 0) / (pid0 - 0) * (length / 2)

                               }
                           }
                           // The float position is truncated to an int for the bar.
                           requireView().findViewById<ProgressBar>(R.id.progress_barget).progress= prog.toInt()

                       }
                   } else {
                       // Same flow as the receiver branch, but it uses the supporter score, the
                       // supporter tiers, gift_send and progress_barsend.
                       requireView().findViewById<RecyclerView>(R.id.gift_send)
                           .postDelayed({ if (this@ActivityFragment.view != null) setupRecycerViewItem((type), (item), requireView().findViewById<RecyclerView>(R.id.gift_send)) }, 200)
                       info?.let { activityInfo ->
                           val max = length * 5
                           requireView().findViewById<ProgressBar>(R.id.progress_barsend).max=max
                           var nb = activityInfo.supporterScore.toInt()
                           val pid0 = activityInfo.supporterConfigs?.get(0)?.score ?: 0L
                           val pid1 = activityInfo.supporterConfigs?.get(1)?.score ?: 0L
                           val pid2 = activityInfo.supporterConfigs?.get(2)?.score ?: 0L
                           val pid3 = activityInfo.supporterConfigs?.get(3)?.score ?: 0L
                           val pid4 = activityInfo.supporterConfigs?.get(4)?.score ?: 0L
                           val prog = when {
                               nb > pid4 -> {
                                   max.toFloat()
                               }
                               nb > pid3 -> {
                                   length * 3 + length / 2 + (nb - pid3).toFloat() / (pid4 - pid3) * length
                               }
                               nb > pid2 -> {
                                   length * 2 + length / 2 + (nb - pid2).toFloat() / (pid3 - pid2) * length
                               }
                               nb > pid1 -> {
                                   length * 1 + length / 2 + (nb - pid1).toFloat() / (pid2 - pid1) * length
                               }
                               nb > pid0 -> {
                                   length * 0 + length / 2 + (nb - pid0).toFloat() / (pid1 - pid0) * length
                               }
                               else -> {
                                   (nb.toFloat() + 0) / (pid0 - 0) * (length / 2)

                               }
                           }
                           requireView().findViewById<ProgressBar>(R.id.progress_barsend).progress= prog.toInt()

                       }

                   }

               } else {
                   // Rows that are not selected have their highlight hidden, since recycled
                   // holders may still show it.
                   holder?.setGone(R.id.bg, true)

               }

         }
     }

     /**
      * Binds each rule-page reward as an image loaded from item.img with its name under it.
      */
     inner class MyAdapter :
         PTBaseAdapter<Reward, BaseViewHolder>(R.layout.fragment_act_rule_item) {
         override fun convert(holder: BaseViewHolder?, item: Reward) {
             bindReward(holder, item)
         }

         protected fun bindReward(holder: BaseViewHolder?, item: Reward) {
             val view = holder?.getViewOrNull<ImageView>(R.id.img)
             ImageLoader2.loadImage(context, view, item.img)

             holder?.setText(R.id.name, item?.rewardName)
         }
     }

     /**
      * Reward grid for one tier. lotteryScoreConfigVO decides whether each cell shows the reward
      * or the claimed state.
      */
     inner class MyAdapterTaskItem(var lotteryScoreConfigVO: LotteryScoreConfigVO?) :
         PTBaseAdapter<Reward, BaseViewHolder>(R.layout.fragment_act_get_item_gift) {
         override fun convert(holder: BaseViewHolder?, item: Reward) {
             bindGift(holder, item)
         }

         protected fun bindGift(holder: BaseViewHolder?, item: Reward) {
             val view = holder?.getViewOrNull<ImageView>(R.id.img)
             ImageLoader2.loadImage(context, view, item.img)
             holder?.setText(R.id.name, item.rewardName.toString())
             holder?.setText(R.id.num, "*" + item.num)
             // For a received tier, the reward name is replaced with the tasks_got string and the
             // count is hidden. Otherwise the count is shown as "*n".
             if (lotteryScoreConfigVO?.received != null && lotteryScoreConfigVO?.received!!) {
                 holder?.setText(R.id.name, AppGlobals.ResourceUtils.getString(R.string.tasks_got))
                 holder?.setGone(R.id.num, true)
             } else {
                 holder?.setGone(R.id.num, false)
             }
         }
     }

     /**
      * newInstance attaches an empty arguments bundle, and onCreate reads nothing from it.
      */
     companion object {
         @JvmStatic
         fun newInstance(): ActivityFragment {
             val args = Bundle()
             val fragment = ActivityFragment()
             fragment.arguments = args
             return fragment
         }
     }

 }
