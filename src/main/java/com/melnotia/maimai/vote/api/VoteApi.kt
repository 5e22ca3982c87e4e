/*
 * Declares three POST endpoints, each keyed on the current room's id, which is read from
 * RoomManager at call time. Each call is wrapped with RxSchedulers.ioToMain. getVoteInfo and
 * abortVote subscribe the given ResponseCallback and return the Disposable for the caller to
 * dispose. createVote instead returns the Observable for the caller to subscribe to.
 */
package com.melnotia.maimai.vote.api

import com.melnotia.maimai.AppConfig2
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.net.http.BaseRetrofitManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.RxSchedulers
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.vote.bean.VoteInfo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.http.Body
import retrofit2.http.POST

/** The room vote's server calls: the current vote (with the options to create one), create, end. */
object VoteApi {
    interface Service {
        @POST("/room/vote/info") fun info(@Body body: Map<String, Long>): Observable<HttpResponse<VoteInfo>>
        @POST("/room/vote/create") fun create(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<HttpResponse<Any>>
        @POST("/room/vote/abort") fun abort(@Body body: Map<String, Long>): Observable<HttpResponse<Any>>
    }

    private class Client : BaseRetrofitManager<Service>(AppConfig2.ServerConfig.BASE_URL)

    /**
     * Created lazily, on the first call.
     */
    private val api by lazy { Client().apiService }

    /**
     * The typed Observable is cast to Observable<Any> to fit the callback's type, so the callback
     * receives the HttpResponse<VoteInfo> as Any.
     */
    @Suppress("UNCHECKED_CAST")
    fun getVoteInfo(observer: ResponseCallback<Any>): Disposable =
            (api.info(mapOf("roomId" to RoomManager.getRoomId())) as Observable<Any>)
                    .compose(RxSchedulers.ioToMain()).subscribeWith(observer)

    /**
     * userIds may be null because the body map allows null values; endAfterSec is sent under the
     * key endAfterSecond.
     */
    fun createVote(userIds: List<Long>?, giftId: Long, perVoteNum: Int, endAfterSec: Int): Observable<HttpResponse<Any>> =
            api.create(mapOf("roomId" to RoomManager.getRoomId(), "userIds" to userIds, "giftId" to giftId,
                    "perVoteNum" to perVoteNum, "endAfterSecond" to endAfterSec)).compose(RxSchedulers.ioToMain())

    fun abortVote(observer: ResponseCallback<HttpResponse<Any>>): Disposable =
            api.abort(mapOf("roomId" to RoomManager.getRoomId())).compose(RxSchedulers.ioToMain()).subscribeWith(observer)
}
