/*
 * Shows the chat room's advertisement banner carousel and opens a destination chosen by each
 * tapped item's objType. Data comes from RoomAdRepository's cache, or from a fetch when the cache
 * is empty, and goes through showBanner, which refills curBannerInfos, configures the Banner and
 * rebuilds the MagicIndicator. curBannerInfos is the shared state: taps index into it, the
 * indicator sizes itself from it and judgeShouldUpdate compares it with the cache. While at most
 * one banner is shown, a scheduled executor rechecks the cache every ten seconds; page selections
 * trigger the same check.
 */
package com.melnotia.maimai.module.chatroom.advert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.dallevex.keke.R
import com.melnotia.maimai.components.ModuleLauncher as GameLauncher
import com.melnotia.maimai.components.RedPackageComponentUtils as LuckyGoldGame
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.AppGlobals.ClickUtils as ClickGuard
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.monthcard.ui.MonthCardActivity
import com.melnotia.maimai.net.model.room.RoomBannerInfo
import com.melnotia.maimai.module.chatroom.advert.RoomAdUtils as RoomAdRepository
import com.melnotia.maimai.ui.CustomIndicator
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.webview.HalfWebViewDialog
import com.melnotia.maimai.utils.DelayedTasks
import com.melnotia.maimai.utils.NumberUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import net.lucode.hackware.magicindicator.MagicIndicator

class RoomAdFragment : BaseFragment() {

    companion object {
        const val TAG = "RoomAdFragment"
    }

    private var magicIndicator: MagicIndicator? = null

    private var banner: Banner? = null
    private var pollingService: ScheduledExecutorService? = null
    /**
     * Holds the items in the same order as the banner pages, so a page position is also an index
     * here; it is cleared and refilled on each showBanner call.
     */
    private val curBannerInfos = ArrayList<RoomBannerInfo>()
    /**
     * Scheduled on the polling executor and run on the main thread. While at most one banner is
     * shown it rechecks the cache; once several are shown, polling stops.
     */
    private val pollingTask = Runnable {
        // view?.post runs the check on the main thread, where curBannerInfos and the views are
        // used; once the view is gone, nothing is posted.
        view?.post {
            if (curBannerInfos.size <= 1) {
                judgeShouldUpdate()
            } else {
                stopCountdown()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_ad
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before loadBanners, because showBanner and updateIndicator use the banner and
        // magicIndicator fields that initView assigns.
        initView()
        loadBanners()
    }

    private fun initView() {
        magicIndicator = findViewById(R.id.mic_roombanner)
        banner = findViewById(R.id.banner_roombanner)
    }

    /**
     * 获取banner数据
     */
    private fun loadBanners() {
        // A non-empty cache is shown directly, or through DelayedTasks.post when DelayedTasks is
        // not ready; an empty cache starts a fetch, and its callback shows whatever list comes
        // back, including an empty one.
        val cachedBanners = RoomAdRepository.getBannerInfos()
        if (cachedBanners.isEmpty()) {
            RoomAdRepository.fetchBannerInfo(object : RoomAdRepository.OnCallBack {
                override fun onCallBack(bannerList: List<RoomBannerInfo>) {
                    showBanner(bannerList)
                }
            })
        } else {
            if (DelayedTasks.isReady()) {
                showBanner(cachedBanners)
            } else {
                DelayedTasks.post {
                    showBanner(cachedBanners)
                }
            }
        }
    }

    /**
     * 展示banner
     */
    private fun showBanner(banners: List<RoomBannerInfo>) {
        // Runs before the empty check, so an empty result also starts polling; startCountdown
        // returns early while a live executor exists, so repeated calls don't stack schedules.
        if (banners.size <= 1) {
            //当服务器返回的是空或者只有一个图片的时候，开启倒计时
            startCountdown()
        }

        if (banners.isEmpty()) {
            //没有数据，不显示
            view?.visibility = View.GONE
            // Clearing first makes updateIndicator see zero items and hide the indicator.
            curBannerInfos.clear()
            updateIndicator()
            banner?.update(ArrayList<String>())
            banner?.stopAutoPlay()
            return
        }


        view?.visibility = View.VISIBLE

        val imagePaths = ArrayList<String>()
        // Filled in the same order as imagePaths, so the position reported on click maps to the
        // matching RoomBannerInfo.
        curBannerInfos.clear()
        for (bannerInfo in banners) {
            curBannerInfos.add(bannerInfo)
            imagePaths.add(bannerInfo.imgUrl)
        }
        // Pages advance every 3000 ms while autoplay runs.
        banner?.setImages(imagePaths)
            ?.setDelayTime(3000)
            ?.setBannerStyle(0)
            ?.setImageLoader(object : ImageLoader() {
                override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                    val url = path as String
                    if (NumberUtils.isEmptyString(url)) {//空字符串不加载
                        return
                    }
                    ImageLoader2.load(context, imageView, url, R.color.transparent)
                }

                override fun createImageView(context: Context): ImageView {
                    return SafeImageView(context)
                }
            })
            ?.setOnBannerListener { position ->
                if (mContext == null || ClickGuard.isFastClick(
                        banner, 500
                    )
                ) {
                    return@setOnBannerListener
                }
                EventTracker.track("Click_Room_ad")
                val roomBannerInfo = curBannerInfos[position]
                onClickBannerInfo(roomBannerInfo)
            }
            ?.start()

        // Called after curBannerInfos is refilled, because the indicator takes its item count from
        // that list.
        updateIndicator()

        banner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                magicIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator?.onPageSelected(position)
                // Each page change also schedules a cache comparison, so a changed cache is picked
                // up even after polling has stopped.
                DelayedTasks.runLater {
                    judgeShouldUpdate()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator?.onPageScrollStateChanged(state)
            }
        })
    }


    /**
     * 开始倒计时，拉取数据的逻辑
     */
    private fun startCountdown() {
        // An executor is created only when the view exists and no live executor is held; a second
        // call while the first executor is running returns without scheduling again.
        if (view != null && (pollingService == null || pollingService?.isShutdown == true)) {
            pollingService = Executors.newSingleThreadScheduledExecutor()
        } else {
            return
        }

        // The first check runs after 10000 ms (10 * 1000L), then 10000 ms after each previous run
        // ends, because the delay is fixed.
        pollingService?.scheduleWithFixedDelay(
            pollingTask,
            10 * 1000L, 10 * 1000L, TimeUnit.MILLISECONDS
        )
    }

    /**
     * 停止倒计时，停止拉取数据的逻辑
     */
    private fun stopCountdown() {
        // The field keeps the shut-down executor, and startCountdown treats it as replaceable
        // through isShutdown.
        pollingService?.shutdownNow()
    }

    /**
     * 判断 banner 是否需要更新
     */
    private fun judgeShouldUpdate() {
        val newBannerInfos = RoomAdRepository.getBannerInfos()
        // When ListUtils.isSameContent reports a difference, loadBanners reads the cache again,
        // shows it, or fetches if the cache is now empty.
        val same = ListUtils.isSameContent(curBannerInfos, newBannerInfos)
        if (same) {
            return
        }
        loadBanners()
    }


    /**
     * 根据objType跳转到不同的页面
     */
    private fun onClickBannerInfo(bannerInfo: RoomBannerInfo?) {
        // objType 10000 is handled before the when; a null bannerInfo and unknown types reach the
        // empty else branch and do nothing.
        if (bannerInfo?.objType == 10000) {
            val intent = Intent(mContext, MonthCardActivity::class.java)
            mContext.startActivity(intent)
            return
        }
        when (bannerInfo?.objType) {
            1 -> {
                // Enters the room only when it is not the current room from RoomManager.
                if (RoomManager.getRoomId() != bannerInfo.roomId) {
                    ChatRoomNavigator.enterRoom(mContext as FragmentActivity?, bannerInfo.roomId)
                }
            }

            2 -> if (!TextUtils.isEmpty(bannerInfo.toUrl)) {
                LaunchHelper.openUrl(activity, "", bannerInfo.toUrl, null)
            }

            // Cases 3 and 4 make the same call and differ only in the second argument, 0 or 1.
            3 -> GameLauncher.toggleLottery(mContext as FragmentActivity?, 0)
            4 -> GameLauncher.toggleLottery(mContext as FragmentActivity?, 1)
            5 -> GameLauncher.openRoulette()
            6 -> GameLauncher.toggleTarot()
            7 -> GameLauncher.openPkSquare(mContext, 0)
            8 -> LuckyGoldGame.createRedPackage()
            // Cases 9 and 10 open the same dialog with the item's toUrl and differ only in the
            // boolean argument.
            9 -> HalfWebViewDialog.show(
                (mContext as FragmentActivity?)?.supportFragmentManager,
                bannerInfo?.toUrl,
                false
            )
            10 -> HalfWebViewDialog.show(
                (mContext as FragmentActivity?)?.supportFragmentManager,
                bannerInfo?.toUrl,
                true
            )
            else -> {
            }
        }
    }

    private fun updateIndicator() {
        // The indicator is shown only for two or more items; for example, a single banner hides
        // it.
        if (curBannerInfos.size > 1) {
            magicIndicator?.visibility = View.VISIBLE
        } else {
            magicIndicator?.visibility = View.GONE
        }

        // A new CustomIndicator is built on each call and replaces the previous navigator; its
        // sizes are converted from dp to pixels.
        val circleIndicator = CustomIndicator(mContext)
        circleIndicator.itemCount = curBannerInfos.size
        circleIndicator.roundRadius = ResourceUtils.dpToPx(mContext, 3f)
        circleIndicator.normalColor = ResourceUtils.getColor(R.color.white_transparent_50)
        circleIndicator.selectedColor = ResourceUtils.getColor(R.color.white)
        circleIndicator.itemSpacing = ResourceUtils.dpToPx(mContext, 8f)
        circleIndicator.indicatorWidth = ResourceUtils.dpToPx(mContext, 2f)
        circleIndicator.indicatorHeight = ResourceUtils.dpToPx(mContext, 1f)
        circleIndicator.notifyDataSetChanged()
        magicIndicator?.navigator = circleIndicator
    }

    override fun onResume() {
        super.onResume()
        // Autoplay resumes on each onResume and is stopped in onStop, so pages don't advance while
        // the fragment is not visible.
        banner?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner?.stopAutoPlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops polling when the view is destroyed; pollingTask posts through view, which is null
        // after this point.
        stopCountdown()
    }


}
