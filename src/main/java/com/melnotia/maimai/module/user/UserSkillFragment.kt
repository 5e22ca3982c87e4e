/*
 * Shows one user's skills as swipeable cards in a pager, with a dot indicator below it. The skills
 * come either from a serialized list in the arguments or, when that list is empty or absent, from
 * MaiMaiAgent.getHostSkill(uid). onCreate reads the arguments, and onActivityCreated runs
 * initData. initData calls showData at once or after the response arrives. showData must install
 * SkillPagerAdapter before it builds the indicator, because the indicator takes its item count
 * from the adapter. The adapter reads the fragment's data field each time it is called.
 */
package com.melnotia.maimai.module.user

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.chatroom.VoiceChatActivity
import com.melnotia.maimai.module.user.hostskill.HostSkillActivity
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.HostSkill
import com.melnotia.maimai.ui.CustomIndicator
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.MultiStateView
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.utils.AmountFormatter
import java.util.ArrayList
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class UserSkillFragment : BaseFragment() {

    companion object {
        private const val KEY_UID = "KEY_UID"
        private const val KEY_DATA = "KEY_DATA"

        /**
         * Puts only the uid in the bundle, so the fragment loads the skills itself.
         */
        fun getBundle(uid: Long): Bundle {
            return getBundle(uid, null)
        }

        fun getBundle(uid: Long, data: List<HostSkill>?): Bundle {
            return Bundle().apply {
                putLong(KEY_UID, uid)
                // The list is copied into an ArrayList so it can be stored as Serializable. A null
                // list leaves KEY_DATA out, which keeps data null and makes initData fetch.
                data?.let { putSerializable(KEY_DATA, ArrayList(it)) }
            }
        }
    }

    /**
     * Stays 0 when the arguments carry no uid.
     */
    private var uid: Long = 0L
    /**
     * When this is null or empty, initData loads the skills over the network.
     */
    private var data: ArrayList<HostSkill>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_skill
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key is read only when it is present, so a missing key keeps the field's default.
        arguments?.apply {
            if (containsKey(KEY_UID)) {
                uid = getLong(KEY_UID, 0)
            }
            if (containsKey(KEY_DATA)) {
                @Suppress("UNCHECKED_CAST")
                data = getSerializable(KEY_DATA) as ArrayList<HostSkill>?
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        view?.findViewById<MultiStateView>(R.id.msv_skill)?.apply {
            // Clicking this state view opens skill settings only when the profile is the current
            // user's own.
            getView(2)?.setOnClickListener {
                openSkillPage(it)
            }
        }
    }

    private fun openSkillPage(view: View) {
        AppState.CurrentUserHolder.get()?.apply {
            // Compares the logged-in user's lUid with the profile uid. Another user's profile gets
            // no action.
            if (lUid == this@UserSkillFragment.uid) {
                // 如果是自己的技能，跳转到技能设置页面
                HostSkillActivity.start(context, uid)
            }
        }
    }

    private fun initData() {
        if (ListUtils.isEmpty(data)) {
            // The subscription is registered through addObserver.
            addObserver(MaiMaiAgent.getHostSkill(uid).subscribeWith(object : ResponseCallback<HttpResponse<List<HostSkill>>>() {
                override fun onSuccess(response: HttpResponse<List<HostSkill>>?) {
                    super.onSuccess(response)
                    // The returned list is cast to ArrayList. An empty or null result leaves the
                    // views as they are, because showData is skipped.
                    data = response?.data as ArrayList<HostSkill>?
                    if (!ListUtils.isEmpty(data)) {
                        showData()
                    }
                }

            }))
        } else {
            showData()
        }
    }

    private fun showData() {
        view?.findViewById<MultiStateView>(R.id.msv_skill)?.apply {
            viewState = 0
        }
        // The adapter must be set first, since the indicator's itemCount reads adapter.count. For
        // example, 3 skills give 3 indicator items, and no adapter gives 0.
        view?.findViewById<PTViewPager>(R.id.vp_skill)?.apply {
            adapter = SkillPagerAdapter()
        }
        CustomIndicator(context).apply {
            itemCount = view?.findViewById<PTViewPager>(R.id.vp_skill)?.adapter?.count ?: 0
            indicatorHeight = ResourceUtils.dp2px(context, 5f)
            normalColor = Color.parseColor("#F6CAFF")
            selectedColor = Color.parseColor("#FF76A0")
            roundRadius = ResourceUtils.dp2px(context, 5f)
            itemSpacing = ResourceUtils.dp2px(context, 5f)
            indicatorWidth = ResourceUtils.dp2px(context, 3f)
            notifyDataSetChanged()
        }.let {
            view?.findViewById<MagicIndicator>(R.id.mic_skill)?.navigator = it
        }
        // Binds the indicator to the pager so the selected dot follows page scrolling.
        ViewPagerHelper.bind(
            view?.findViewById<MagicIndicator>(R.id.mic_skill),
            view?.findViewById<PTViewPager>(R.id.vp_skill)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class SkillPagerAdapter : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page's key object is the inflated view itself, which instantiateItem returns.
            return view == `object`
        }

        override fun getCount(): Int {
            // Reads the fragment's current data, so a null list gives 0 pages.
            return data?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The card layout depends on the host activity: one layout inside VoiceChatActivity,
            // another everywhere else.
            val itemViewId = if (activity is VoiceChatActivity) {
                R.layout.fragment_user_skill_card_item
            } else {
                R.layout.fragment_user_skill_zone_item
            }
            // Inflated without a parent and added to the container below. A card click opens
            // HostSkillActivity without the own-profile check used in openSkillPage.
            val view = LayoutInflater.from(context).inflate(itemViewId, null).apply {
                setOnClickListener {
                    HostSkillActivity.start(this@UserSkillFragment.context, uid)
                }
            }
            // The skill may be null. Its text fields are then set to null, and the amount shows as
            // 0.
            val skill = ListUtils.getOrNull(data, position)
            view.findViewById<TextView>(R.id.tv_skill_name)?.apply {
                text = skill?.name
            }
            view.findViewById<IconTextLayout>(R.id.itl_gift)?.apply {
                ImageLoader.load(this@UserSkillFragment.context, getIconView(), skill?.reward?.img)
                setText(skill?.reward?.rewardName)
            }
            view.findViewById<IconTextLayout>(R.id.itl_gold)?.apply {
                // A missing reward amount is formatted as 0.
                setText(AmountFormatter.format(skill?.reward?.amount ?: 0))
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes only View objects, matching what instantiateItem returns.
            if (`object` is View){
                container.removeView(`object`)
            }
        }

    }

}
