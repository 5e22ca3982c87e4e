/*
 * Fills a combat-rank card from a UserCombatInfo: avatar, name, description, rank, current and
 * next grade images, and a progress bar toward the next grade. Data can arrive through setData
 * before or after the view exists. Both setData and onViewCreated call upateData, whose guard
 * turns the earlier call into a no-op so that the later one draws the card. The View extension
 * properties at the top look each child up by id on every access.
 */
package com.melnotia.maimai.pk

import android.os.Bundle
import android.view.View
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.model.pk.UserCombatInfo
import com.melnotia.maimai.ui.glide.ImageLoader2
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

private val View.pk_avatar: ImageView get() = findViewById(R.id.pk_avatar)
private val View.pk_name: TextView get() = findViewById(R.id.pk_name)
private val View.pk_desc: TextView get() = findViewById(R.id.pk_desc)
private val View.pk_rank: TextView get() = findViewById(R.id.pk_rank)
private val View.pk_current_val: TextView get() = findViewById(R.id.pk_current_val)
private val View.pk_next_val: TextView get() = findViewById(R.id.pk_next_val)
private val View.pk_value: TextView get() = findViewById(R.id.pk_value)
private val View.pk_value_progress: ProgressBar get() = findViewById(R.id.pk_value_progress)
private val View.pk_next: View get() = findViewById(R.id.pk_next)
private val View.pk_tips: View get() = findViewById(R.id.pk_tips)

class PKSquareFightingFragment : BaseFragment() {

    companion object {
        fun create() = PKSquareFightingFragment()
    }

    // Stored so that data set before the view is created can still be applied from onViewCreated.
    var userCombatInfo: UserCombatInfo? = null

    fun setData(userCombatInfo: UserCombatInfo) {
        this.userCombatInfo = userCombatInfo
        upateData()
    }

    fun upateData() {
        // Returns quietly when the fragment is detached, has no view or has no data yet. Past this
        // point userCombatInfo is read with !! and must stay non-null.
        if (activity == null || view == null || requireView()?.pk_avatar == null ||
                requireView()?.pk_avatar == null || userCombatInfo == null) return

        ImageLoader2.load(context, requireView().pk_avatar, userCombatInfo?.avatar, R.drawable.ic_mine_avatar)
        requireView().pk_name.text = userCombatInfo?.nick
        requireView().pk_desc.text = userCombatInfo?.explain
        requireView().pk_rank.text = userCombatInfo?.rankStr
        requireView().pk_current_val.text = "${userCombatInfo?.gradeLevelStr}"

//        用户当前的战力位置原图
        ImageLoader2.load(context, requireView().findViewById(R.id.fighting_icon0), userCombatInfo?.gradeImg, R.drawable.ic_mine_avatar)

        //        用户下一个的战力位置原图
        ImageLoader2.load(context, requireView().findViewById(R.id.fighting_icon), userCombatInfo?.nextGradeImg, R.drawable.ic_mine_avatar)

        requireView().pk_next_val.text = "${userCombatInfo?.nextGradeLevelStr}"
        requireView().pk_value.text = ResourceUtils.getString(R.string.pk_fighting_value) + " " + userCombatInfo?.combatValue
        // The bar is scaled to the next grade's threshold. For example, combatValue 350 with
        // nextCombatValue 1000 shows 350 of 1000, about a third full.
        requireView().pk_value_progress.max = userCombatInfo!!.nextCombatValue
        requireView().pk_value_progress.progress = userCombatInfo!!.combatValue.toInt()

        // highest is read with !!, so it must be non-null. At the top grade the next-grade block
        // is hidden and the bar is forced to 100 of 100, overriding the values set just above.
        if (userCombatInfo?.highest!!) {
            requireView().pk_next.visibility = View.GONE
            requireView().pk_value_progress.max = 100
            requireView().pk_value_progress.progress = 100
        } else {
            requireView().pk_next.visibility = View.VISIBLE
        }

        // The listener is set again on every update. Each tap opens the combat-level web page,
        // titled with the pk_fighting_level string.
        requireView().pk_tips.setOnClickListener {
            ProfileNavigator.navigate(activity, ResourceUtils.getString(R.string.pk_fighting_level), UrlConfig.WebUrls.PK_FIGHTING_LEVEL_URL)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pk_fighting_square
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        upateData()
    }

}
