/*
 * Every tarot call is a POST whose body carries the room id, read from RoomManager at the moment
 * of the call, so a request always targets the room the user is in then. Results come back on the
 * main thread.
 */
package com.melnotia.maimai.tarot.api

import com.melnotia.maimai.AppConfig2
import com.melnotia.maimai.net.http.BaseRetrofitManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.tarot.bean.TarotInfo
import com.melnotia.maimai.utils.RxSchedulers
import com.melnotia.maimai.utils.roomManager.RoomManager
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The room tarot's server calls: the game, a seat taken (paying the entry), the start. */
object TarotApi {
    interface Service {
        @POST("/activity/tarot/info") fun info(@Body body: Map<String, Long>): Observable<HttpResponse<TarotInfo>>
        @POST("/activity/tarot/join") fun join(@Body body: Map<String, Long>): Observable<HttpResponse<TarotInfo>>
        @POST("/activity/tarot/start") fun start(@Body body: Map<String, Long>): Observable<HttpResponse<TarotInfo>>
    }

    private class Client : BaseRetrofitManager<Service>(AppConfig2.ServerConfig.BASE_URL)

    /**
     * Built on first use and shared by all three calls.
     */
    private val api by lazy { Client().apiService }

    fun info() = api.info(mapOf("roomId" to RoomManager.getRoomId())).compose(RxSchedulers.ioToMain())
    /**
     * The seat is sent as a Long to fit the body map's value type. TarotDialog passes a 1-based
     * seat.
     */
    fun join(seat: Int) = api.join(mapOf("roomId" to RoomManager.getRoomId(), "seat" to seat.toLong())).compose(RxSchedulers.ioToMain())
    fun start() = api.start(mapOf("roomId" to RoomManager.getRoomId())).compose(RxSchedulers.ioToMain())
}
