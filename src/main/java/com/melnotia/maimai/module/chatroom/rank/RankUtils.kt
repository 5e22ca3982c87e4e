/*
 * Caches ranking configurations in a shared companion field and hands them to a BaseObserver,
 * requesting them from MaiMaiAgent.getRankList only when forced or when the cache is empty,
 * otherwise answering at once from the cache.
 */
package com.melnotia.maimai.module.chatroom.rank

import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.rank.RankingConfig

class RankUtils {
    companion object {
        var rankConfigs:List<RankingConfig>?=null
        fun getData(baseObserver: BaseObserver<List<RankingConfig>>) {
            // Non-forced call, so a cached list is reused.
            getData(baseObserver, false)
        }
        fun getData(baseObserver: BaseObserver<List<RankingConfig>>, isForce: Boolean) {
            if (isForce || ListUtils.isEmpty(rankConfigs)) {
                MaiMaiAgent.getRankList().subscribe(object : BaseObserver<HttpResponse<List<RankingConfig>>>() {
                    override fun onSuccess(response: HttpResponse<List<RankingConfig>>?) {
                        // Overwrites the cache even with null data, while a failure leaves it
                        // untouched.
                        rankConfigs=response?.data
                        baseObserver.onSuccess(rankConfigs)
                    }
                    override fun onFailure(e: BaseException?) {
                        baseObserver.onFailure(e)
                    }
                })
            } else {
                baseObserver.onSuccess(rankConfigs)
            }
        }
    }
}
