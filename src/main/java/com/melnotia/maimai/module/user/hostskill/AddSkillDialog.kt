/*
 * Bottom sheet where the host enters a skill name and picks one gift to attach to it before
 * posting both to the server. onCreate copies the cached gift list. onActivityCreated then splits
 * that list into pages of eight. Each page is a grid RecyclerView with its own AddSkillGiftAdapter
 * inside a ViewPager, and a custom indicator shows the pages. The chosen gift lives only in
 * selectGiftId; a tap on any page writes it and pushes it to every adapter. The recommend button
 * fetches suggested names once and reuses them for later drop-downs.
 */
package com.melnotia.maimai.module.user.hostskill

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dallevex.keke.R
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.gift.GiftCache
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.UserGift
import com.melnotia.maimai.ui.CustomIndicator
import com.melnotia.maimai.ui.widget.CommEditText
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils2
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class AddSkillDialog : BaseDialog() {

    /**
     * Anchors the window to the bottom of the screen and applies the bottom-show animation style;
     * the null-safe calls make a null params a no-op.
     */
    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    private var magicIndicator: MagicIndicator? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: EmotionPagerAdapter? = null

    /**
     * Stays null until the first successful fetch; once it holds names, later taps reuse it
     * without a network call.
     */
    private var recommendNameList: List<String>? = null

    /**
     * Zero means no gift is chosen, and postAddSkill rejects any value of zero or less.
     */
    private var selectGiftId: Long = 0
    private var giftList: MutableList<UserGift> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.dialog_skill_gift
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 获取礼物列表信息
        giftList.clear()
        val giftCache = GiftCache.getGifts()
        if (!ListUtils.isEmpty(giftCache)) {
            // Preselects the first cached gift. A missing gift or gid leaves 0, which blocks
            // submission until the user taps a gift.
            selectGiftId = ListUtils.getItem(giftCache, 0)?.gift?.gid ?: 0L
            giftList.addAll(giftCache)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // initView must run first so viewPager and magicIndicator are set before initGifts
        // attaches the pager adapter and the navigator.
        initGifts()
        view?.findViewById<LinearLayout>(R.id.btn_recommend)?.setOnClickListener {
            // An empty list counts the same as null, so an empty server reply makes every later
            // tap fetch again.
            if (ListUtils.isEmpty(recommendNameList)) {
                addObserver(
                    MaiMaiAgent.getSystemSkill()
                        .subscribeWith(object : ResponseCallback<HttpResponse<List<String>>>() {
                            override fun onSuccess(response: HttpResponse<List<String>>?) {
                                super.onSuccess(response)
                                recommendNameList = response?.data
                                // `it` is the clicked recommend button, which anchors the
                                // drop-down.
                                showRecommendSkillList(it)
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                e?.showServerMsg()
                            }
                        })
                )
            } else {
                showRecommendSkillList(it)
            }
        }
        view?.findViewById<PowerTextView>(R.id.btn_add)?.setOnClickListener {
            postAddSkill()
        }
    }

    private fun postAddSkill() {
        val skillName = view?.findViewById<CommEditText>(R.id.et_skill_name)?.text
        // Null and zero-length text both count as empty. Text made only of spaces passes this
        // check.
        if (TextUtils.isEmpty(skillName)) {
            ToastUtils2.show(R.string.input_your_talent)
            return
        }

        if (selectGiftId <= 0) {
            ToastUtils2.show(R.string.choose_gift_for_talent)
            return
        }
        // The progress indicator is dismissed in onFinish, which follows both the success and the
        // failure paths.
        showProgress()
        addObserver(
            MaiMaiAgent.addHostSkill(
                selectGiftId,
                view?.findViewById<CommEditText>(R.id.et_skill_name)?.text?.toString()
            )
                .subscribeWith(object : ResponseCallback<HttpResponse<Any?>>() {
                    override fun onSuccess(response: HttpResponse<Any?>?) {
                        super.onSuccess(response)
                        ToastUtils2.show(R.string.succeed)
                        // Only the name is cleared and the gift selection is kept, so further
                        // skills can be added with the same gift.
                        this@AddSkillDialog.view?.findViewById<CommEditText>(R.id.et_skill_name)?.setText("")
                    }

                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        ToastUtils2.show(e?.message)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissProgress()
                    }
                })
        )
    }

    private fun showRecommendSkillList(parent: View) {
        // The click position indexes recommendNameList, and the chosen name replaces the current
        // text in the field.
        SkillRecommendPop(context, recommendNameList) { _, _, position ->
            view?.findViewById<CommEditText>(R.id.et_skill_name)
                ?.setText(ListUtils.getItem(recommendNameList, position))
        }.showDropDown(parent)
    }

    private fun initView() {
        viewPager = findViewById(R.id.vp_skill_gift)
        magicIndicator = findViewById(R.id.mic_skill_gift)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            var currentPage: Int = 0
            override fun onPageSelected(position: Int) {
                currentPage = position
                try {
                    // Redraws the page that was just selected so it shows a selection made on
                    // another page. The catch covers a position that has no matching adapter.
                    adapters[position].notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * One adapter per created page, in page order; createEmotionGridView appends to it and
     * notifyAllAdapter walks it.
     */
    private val adapters = arrayListOf<AddSkillGiftAdapter>()
    private val columnCount = 2
    private val rowCount = 4
    /**
     * Fills pages of columnCount * rowCount = 8 gifts each, so 19 gifts give pages of 8, 8 and 3.
     * The grid's span count is rowCount, so each full page lays out as 2 rows of 4.
     */
    private fun initGifts() {
        val views = ArrayList<RecyclerView>()
        var entities = mutableListOf<UserGift>()

        giftList.forEach {
            entities.add(it)
            if (entities.size == columnCount * rowCount) {
                val recyclerView = createEmotionGridView(entities)
                if (recyclerView == null) return@forEach
                views.add(recyclerView)
                entities = mutableListOf()
            }
        }
        // Adds the final page when the gift count is not a multiple of eight. Zero gifts give no
        // pages at all.
        if (entities.size > 0) {
            val recyclerView = createEmotionGridView(entities)
            if (recyclerView != null) {
                views.add(recyclerView)
            }
        }

        // Without a context neither the pager adapter nor the indicator is set.
        val ctx: Context = context ?: return
        pagerAdapter = EmotionPagerAdapter(views)
        viewPager?.adapter = pagerAdapter
        val indicator = CustomIndicator(ctx)
        // The indicator gets one item per page, so its dots match the pager's pages.
        indicator.itemCount = pagerAdapter?.count ?: 0
        indicator.indicatorWidth = ResourceUtils.dp2px(ctx, 15f)
        indicator.normalColor = Color.parseColor("#E6E8ED")
        indicator.selectedColor = Color.parseColor("#FF5F7B")
        indicator.roundRadius = ResourceUtils.dp2px(ctx, 6f)
        indicator.itemSpacing = ResourceUtils.dp2px(ctx, 6f)
        indicator.indicatorHeight = ResourceUtils.dp2px(ctx, 3f)
        indicator.notifyDataSetChanged()
        magicIndicator?.navigator = indicator
        // Binds the indicator to the pager so it follows swipes and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun createEmotionGridView(entities: List<UserGift>?): RecyclerView? {
        val ctx: Context = context ?: return null
        val recyclerView = RecyclerView(ctx)
        recyclerView.layoutManager = GridLayoutManager(ctx, rowCount)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adapter positions 0 to 3 fall in the first row (e.g. 3 / 4 = 0), so they get
                // 10dp of bottom spacing to separate the two rows. Position 5 gives 1, which adds
                // no offset.
                val flag = parent.getChildAdapterPosition(view) / rowCount == 0
                if (flag) {
                    outRect.bottom = ResourceUtils.dp2px(ctx, 10f)
                }
            }
        })
        val adapter = AddSkillGiftAdapter()
        // Seeds the new page with the current selection so the preselected gift is highlighted
        // from the start.
        adapter.selectGiftId = selectGiftId
        adapter.bindToRecyclerView(recyclerView)
        adapter.setNewInstance(entities?.toMutableList())
        adapter.setOnItemClickListener { adapter, view, position ->
            val userGift = adapter.getItem(position) as UserGift?
            userGift?.gift?.gid?.let {
                selectGiftId = it
                notifyAllAdapter()
            }
        }
        adapters.add(adapter)
        return recyclerView
    }

    /**
     * Keeps one selection across all pages: every adapter receives the new id and redraws in full.
     */
    private fun notifyAllAdapter() {
        adapters.forEach {
            it.selectGiftId = selectGiftId
            it.notifyDataSetChanged()
        }
    }

    companion object {

        private const val TAG = "AddSkillDialog"

        /**
         * Returns null and shows nothing while a dialog with this tag is already visible.
         * Otherwise it creates and shows a new dialog. The state-loss variant lets the show go
         * ahead even after the host's state has been saved.
         */
        fun show(supportFragmentManager: FragmentManager?): BaseDialog? {
            val oldDialog: Fragment? = supportFragmentManager?.findFragmentByTag(TAG)
            if (oldDialog is AddSkillDialog && oldDialog.isVisible) {
                return null
            }
            val skillGiftDialog = AddSkillDialog()
            skillGiftDialog.showAllowingStateLoss(supportFragmentManager, TAG)
            return skillGiftDialog
        }
    }
}
