/*
 * Wraps the food game's four HTTP endpoints in a singleton. The Retrofit Service interface
 * declares the routes, each with a JSON Accept header. A private BaseRetrofitManager subclass
 * builds that service from the configured base URL. Each public method forwards its arguments to
 * the service and composes RxSchedulers.applySchedulers() onto the returned Observable. The
 * service is created lazily on the first call, and callers subscribe to the Observable themselves.
 */
package com.melnotia.maimai.vegetable.api

import com.melnotia.maimai.AppConfig2
import com.melnotia.maimai.net.http.BaseRetrofitManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.RxSchedulers
import com.melnotia.maimai.vegetable.bean.VegetableChipResult
import com.melnotia.maimai.vegetable.bean.VegetableInfo
import com.melnotia.maimai.vegetable.bean.VegetableRank
import com.melnotia.maimai.vegetable.bean.VegetableRecord
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/** The food game's server calls (the server names the game "food"), on the main thread. */
object VegetableApi {
    interface Service {
        @Headers("Accept:application/json;charset=UTF-8")
        @GET("/activity/food/info")
        fun getInfo(): Observable<HttpResponse<VegetableInfo>>

        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/activity/food/bet")
        fun bet(@Body data: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResponse<VegetableChipResult>>

        @Headers("Accept:application/json;charset=UTF-8")
        @GET("/activity/food/rank")
        fun getRankList(): Observable<HttpResponse<List<VegetableRank>>>

        /**
         * Both values go as query parameters, e.g. getRecords(2, 20) requests
         * /activity/food/record?page=2&pageSize=20.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @GET("/activity/food/record")
        fun getRecords(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<HttpResponse<List<VegetableRecord>>>
    }

    private class Manager(url: String) : BaseRetrofitManager<Service>(url)

    /**
     * Built once, on first use, so the base URL is read then; a slash is appended when the URL
     * lacks one, because Retrofit requires its base URL to end in a slash.
     */
    private val service: Service by lazy {
        val url = AppConfig2.ServerConfig.BASE_URL
        Manager(if (url.endsWith("/")) url else "$url/").apiService
    }

    fun getInfo(): Observable<HttpResponse<VegetableInfo>> =
            service.getInfo().compose(RxSchedulers.applySchedulers())

    /**
     * The body holds the keys foodId and coin, e.g. bet(3, 100) posts foodId 3 and coin 100.
     */
    fun bet(foodId: Int, coin: Int): Observable<HttpResponse<VegetableChipResult>> =
            service.bet(mapOf("foodId" to foodId, "coin" to coin)).compose(RxSchedulers.applySchedulers())

    fun getRankList(): Observable<HttpResponse<List<VegetableRank>>> =
            service.getRankList().compose(RxSchedulers.applySchedulers())

    fun getRecords(page: Int, pageSize: Int): Observable<HttpResponse<List<VegetableRecord>>> =
            service.getRecords(page, pageSize).compose(RxSchedulers.applySchedulers())
}
