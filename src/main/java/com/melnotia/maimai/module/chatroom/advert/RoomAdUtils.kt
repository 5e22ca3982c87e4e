/*
 * Holds a shared in-memory list of room banner ads, seeded from local storage and replaced by
 * network results, and builds the subset to display. initBannerInfo loads the cache and then calls
 * fetchBannerInfo. A successful fetch rewrites both the list and the cache. getBannerInfos filters
 * that list by time and count each time it is called.
 */
package com.melnotia.maimai.module.chatroom.advert

import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.RoomBannerEntry
import com.melnotia.maimai.net.model.room.RoomBannerInfo
import com.melnotia.maimai.utils.AppCache
import com.melnotia.maimai.utils.ListStorage

class RoomAdUtils {

    interface OnCallBack {
        fun onCallBack(bannerList: List<RoomBannerInfo>)
    }

    companion object {

        private const val MaxShowSize: Int = 4

        private const val KEY_BANNER_INFO = "RoomBannerInfo"

        private val bannerInfos: MutableList<RoomBannerInfo> = mutableListOf()

        fun initBannerInfo() {
            val cacheList = ListStorage.read(RoomBannerInfo::class.java, KEY_BANNER_INFO)
            // An empty cache leaves the current list untouched.
            if (cacheList.size > 0) {
                bannerInfos.clear()
                bannerInfos.addAll(cacheList)
            }
            fetchBannerInfo(null)
        }

        fun fetchBannerInfo(onCallBack: OnCallBack?) {
            MaiMaiAgent.getInRoom().subscribe(object :
                BaseObserver<HttpResponse<RoomBannerEntry>>() {
                override fun onSuccess(t: HttpResponse<RoomBannerEntry>?) {
                    // Cleared before the size check, so a successful response with a null or empty
                    // list wipes the banners and stores an empty list.
                    bannerInfos.clear()
                    val size = t?.data?.getList()?.size ?: 0
                    if (size > 0) {
                        bannerInfos.addAll(t?.data?.getList()!!)
                    }
                    ListStorage.write(bannerInfos, KEY_BANNER_INFO)
                }

                override fun onFailure(e: BaseException?) {
                    e?.printStackTrace()
                }

                override fun onFinish() {
                    super.onFinish()
                    // The callback gets the filtered view of the list as it stands when the
                    // request finishes.
                    onCallBack?.onCallBack(getBannerInfos())
                }
            })
        }

        /**
         * 获取要显示的广告位
         */
        fun getBannerInfos(): List<RoomBannerInfo> {
            val bannerList = mutableListOf<RoomBannerInfo>()
            // Epoch seconds, compared against an inclusive range: with start 90 and end 100, a
            // nowTime of 100 still shows the banner.
            val nowTime = System.currentTimeMillis() / 1000
            bannerInfos.forEach {
                // The cap of 4 applies only to timed banners, so the prepended card can make five
                // entries.
                if (bannerList.size < MaxShowSize && nowTime in it.startTime..it.endTime) {
                    bannerList.add(it)
                }
            }

            //月卡广告
            AppCache.getCommonConfig()?.mcConf?.takeIf { it.isOpen }?.let {
                // This entry has no time window, so it is shown whenever the config flag is open.
                val bannerInfo = RoomBannerInfo()
                bannerInfo.objType = 10000
                bannerInfo.imgUrl = AppCache.getCommonConfig()?.mcConf?.icon
                bannerList.add(0, bannerInfo)
            }

            return bannerList
        }
    }

}
