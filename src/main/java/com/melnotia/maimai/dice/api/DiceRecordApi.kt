/*
 * Wraps the dice game's four server endpoints (bet, room info, rank, bet records) in a Retrofit
 * interface and gives each one a public function. The service is built on the first call of any
 * function and then reused. Every function composes its Observable with
 * RxSchedulers.applySchedulers() and returns it for the caller to subscribe to.
 */
package com.melnotia.maimai.dice.api

import com.melnotia.maimai.AppConfig2
import com.melnotia.maimai.dice.bean.DiceChipResult
import com.melnotia.maimai.dice.bean.DiceInfo
import com.melnotia.maimai.dice.bean.DiceRank
import com.melnotia.maimai.dice.bean.DiceRecord
import com.melnotia.maimai.net.http.BaseRetrofitManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.RxSchedulers
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The dice game's server calls, on the main thread (the package-private net.DiceApiService can't
 * be reached from here). getInstance() is the rank.
 */
object DiceRecordApi {
    interface Service {
        /**
         * Each path starts with a slash, so Retrofit resolves it from the host root of the base
         * URL and drops any path that the base URL has.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/activity/dice/bet")
        fun chipDice(@Body data: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResponse<DiceChipResult>>

        @Headers("Accept:application/json;charset=UTF-8")
        @GET("/activity/dice/info")
        fun fetchDiceInfo(@Query("roomId") roomId: Long): Observable<HttpResponse<DiceInfo>>

        @Headers("Accept:application/json;charset=UTF-8")
        @GET("/activity/dice/rank")
        fun fetchDiceRank(): Observable<HttpResponse<List<DiceRank>>>

        @Headers("Accept:application/json;charset=UTF-8")
        @GET("/activity/dice/record")
        fun fetchDiceRecord(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<HttpResponse<List<DiceRecord>>>
    }

    /**
     * Binds the generic BaseRetrofitManager to Service so that its apiService is a Service.
     */
    private class Manager(url: String) : BaseRetrofitManager<Service>(url)

    private val service: Service by lazy {
        val url = AppConfig2.ServerConfig.BASE_URL
        /**
         * Retrofit rejects a base URL that does not end in a slash, so one is added when it is
         * missing; a URL that already ends in one is used as it is.
         */
        Manager(if (url.endsWith("/")) url else "$url/").apiService
    }

    fun getInstance(): Observable<HttpResponse<List<DiceRank>>> =
            service.fetchDiceRank().compose(RxSchedulers.applySchedulers())

    fun getDiceRecordPages(page: Int, pageSize: Int): Observable<HttpResponse<List<DiceRecord>>> =
            service.fetchDiceRecord(page, pageSize).compose(RxSchedulers.applySchedulers())

    fun getDiceInfo(roomId: Long): Observable<HttpResponse<DiceInfo>> =
            service.fetchDiceInfo(roomId).compose(RxSchedulers.applySchedulers())

    /**
     * roomId, bet and coin travel together as one request-body map, not as query parameters.
     */
    fun chipDice(roomId: Long, bet: Int, coin: Int): Observable<HttpResponse<DiceChipResult>> =
            service.chipDice(mapOf("roomId" to roomId, "bet" to bet, "coin" to coin)).compose(RxSchedulers.applySchedulers())
}
