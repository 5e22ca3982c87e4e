/*
 * Builds the race's Retrofit service once, on first use, from the app's base URL. Each endpoint is
 * exposed as an Observable with the shared schedulers applied.
 */
package com.melnotia.maimai.car.net

import com.melnotia.maimai.AppConfig2
import com.melnotia.maimai.car.bean.CarChipResult
import com.melnotia.maimai.car.bean.CarRecord
import com.melnotia.maimai.car.bean.CarUserRank
import com.melnotia.maimai.car.bean.RaceConfig
import com.melnotia.maimai.car.bean.RaceInfo
import com.melnotia.maimai.net.http.BaseRetrofitManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.RxSchedulers
import io.reactivex.Observable

/** The race's server calls through CarApiService, answered on the main thread. */
object CarApi {
    private class Manager(url: String) : BaseRetrofitManager<CarApiService>(url)

    private val service: CarApiService by lazy {
        val url = AppConfig2.ServerConfig.BASE_URL
        /**
         * Retrofit rejects a base URL without a trailing slash, so one is added when missing:
         * host/api becomes host/api/.
         */
        Manager(if (url.endsWith("/")) url else "$url/").apiService
    }

    fun fetchRaceConfig(): Observable<HttpResponse<RaceConfig>> =
            service.fetchRaceConfig().compose(RxSchedulers.applySchedulers())

    fun fetchRaceInfo(): Observable<HttpResponse<RaceInfo>> =
            service.fetchRaceInfo().compose(RxSchedulers.applySchedulers())

    fun fetchCarRank(): Observable<HttpResponse<List<CarUserRank>>> =
            service.fetchCarRank().compose(RxSchedulers.applySchedulers())

    fun fetchCarRecord(page: Int, pageSize: Int): Observable<HttpResponse<List<CarRecord>>> =
            service.fetchCarRecord(page, pageSize).compose(RxSchedulers.applySchedulers())

    fun chipCar(car: Int, amount: Int): Observable<HttpResponse<CarChipResult>> =
            service.chipCar(mapOf("car" to car, "amount" to amount)).compose(RxSchedulers.applySchedulers())
}
