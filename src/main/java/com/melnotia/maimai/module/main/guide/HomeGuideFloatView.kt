/*
 * Shows one shared floating card that greets the user with another user's avatar, nickname, gender
 * and age badge, and welcome message. attach(activity, guideUser) fills the views found by
 * initView and then calls the base attach. That base attach is overridden here to pin the card to
 * the bottom end corner. Only the first call hides the card, slides it in, and then reveals the
 * message. dealClickEvent either destroys the guide through HomeGuideHelper when the close button
 * is hit, or tracks the tap and enters the user's current chat room.
 */
package com.melnotia.maimai.module.main.guide

import android.app.Activity
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dallevex.keke.R
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.common.AppGlobals
import com.melnotia.maimai.floatwindow.FloatingView
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.net.model.home.HomeGuideUser
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.UserSexAge
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.RtlUtils
import java.util.Date
import kotlin.LazyThreadSafetyMode

class HomeGuideFloatView private constructor() : FloatingView() {

    /**
     * 关闭按钮
     */
    private var closeBtn: View? = null

    /**
     * 头像
     */
    private var avatarView: ImageView? = null

    /**
     * 昵称
     */
    private var nickNameView: TextView? = null

    /**
     * 性别
     */
    private var sexView: UserSexAge? = null
    /**
     * 欢迎消息
     */
    private var msgView: TextView? = null

    /**
     * Last user given to attach; null until then, and read by click handling to get the room id.
     */
    private var guideUser: HomeGuideUser? = null

    /**
     * Stays true until the first attach(activity, guideUser) completes, so the entry animation
     * runs once.
     */
    private var isFirstTimeAttach = true

    companion object {
        /**
         * Created on first access under a lock; every caller shares it.
         */
        val instance: HomeGuideFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HomeGuideFloatView()
        }
    }

    /**
     * If view is null all fields stay null, and later safe calls skip them.
     */
    override fun initView(view: View?) {
        closeBtn = view?.findViewById(R.id.iv_homeguide_close)
        avatarView = view?.findViewById(R.id.iv_homeguide_avatar)
        nickNameView = view?.findViewById(R.id.tv_homeguide_name)
        sexView = view?.findViewById(R.id.v_homeguide_sex)
        msgView = view?.findViewById(R.id.tv_homeguide_desc)
    }

    override fun getLayoutId(): Int {
        return R.layout.floatview_home_guide
    }

    /**
     * Integer third of the screen height, e.g. a 1920 px screen gives 640.
     */
    override fun getBottomMargin(): Int {
        return ScreenUtils.getScreenHeight(AppGlobals.AppContext.getInstance())/3
    }

    fun attach(activity: Activity?, guideUser: HomeGuideUser) {
        this.guideUser = guideUser
        ImageLoader2.load(context,avatarView,guideUser.avatar,R.drawable.ic_mine_avatar)
        nickNameView?.text = guideUser.nickname
        // A four-character birthday is padded to eight, e.g. 1998 becomes 19980000, before
        // parsing.
        var newBirthday=guideUser.birthday.toString()
        if(newBirthday.length==4){
            newBirthday=newBirthday+"0000"
        }
        // Only the year fields are subtracted, so month and day do not change the age.
        val age = Date().year-DateUtils.parse(newBirthday).year
        sexView?.setSexAge(guideUser.gender,age)
        msgView?.text = guideUser.welcomeMsg
        //第一次进入，先不显示，
        if (isFirstTimeAttach) {
            // Hidden before the base attach, so it is not seen at its final spot before sliding.
            visibility = View.INVISIBLE
        }
        attach(activity)
        if (isFirstTimeAttach) {
            //播放第一次进入的入场动画
            msgView?.text = ""
            // Posted so the animation starts after the attached view is laid out.
            this.post {
                // 悬浮打招呼的动画
                val animateIn = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, if (RtlUtils.isRtl()) -1.0f else 1.0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
                )
                animateIn.duration = 500
                animateIn.interpolator = DecelerateInterpolator()
                animateIn.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        msgView?.text = guideUser.welcomeMsg
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }

                })
                startAnimation(animateIn)
                visibility = View.VISIBLE
            }
        }
        // Later calls only refresh the content and re-attach without animating.
        isFirstTimeAttach = false
    }


    override fun attach(activity: Activity?) {
        super.attach(activity)
        if (layoutParams is FrameLayout.LayoutParams) {
            (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.END or Gravity.BOTTOM
            // Assigning the params back applies the new gravity.
            layoutParams = layoutParams
        }
    }

    override fun dealClickEvent(x: Float, y: Float) {
        super.dealClickEvent(x, y)
        // Bounds come from getLocationOnScreen, so x and y are taken as screen coordinates; no
        // close button means false.
        val isClickClose = closeBtn?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            val rectF = RectF()
            rectF.set(
                location[0].toFloat(),
                location[1].toFloat(),
                (location[0] + it.width).toFloat(),
                (location[1] + it.height).toFloat()
            )
            rectF.contains(x, y)
        } ?: false

        if (isClickClose) {
            HomeGuideHelper.getInstance().destroy()
        } else {
            EventTracker.track("Click_Firstpage_EntryGuide")
            guideUser?.let {
                val activity = HomeGuideHelper.getInstance().getThisActivity()?.get()
                // Rooms open only from a FragmentActivity; otherwise the tap only gets tracked.
                if (activity is FragmentActivity) {
                    ChatRoomNavigator.enterRoom(HomeGuideHelper.getInstance().getThisActivity()?.get() as FragmentActivity?, it.currentRoomId)
                }
            }
        }
    }

    /**
     * Left empty, so the base updateXY does not run for this card.
     */
    override fun updateXY(x: Float, y: Float) {
    }
}
