/*
 * Retrofit endpoints for the race activity, each returning an RxJava Observable of the payload
 * wrapped in HttpResponse. The config, current round, ranking and paged history calls are GETs;
 * placing a bet is a POST. The request runs only when the returned Observable is subscribed.
 */
package com.melnotia.maimai.car.net;

import com.melnotia.maimai.car.bean.CarChipResult;
import com.melnotia.maimai.car.bean.CarRecord;
import com.melnotia.maimai.car.bean.CarUserRank;
import com.melnotia.maimai.car.bean.RaceConfig;
import com.melnotia.maimai.car.bean.RaceInfo;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Package-private, so only classes in this package can reference it.
 */
interface CarApiService {

    /**
     * Each method asks for a UTF-8 JSON response through the Accept header.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/race/config")
    Observable<HttpResponse<RaceConfig>> fetchRaceConfig();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/race/info")
    Observable<HttpResponse<RaceInfo>> fetchRaceInfo();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/race/rank")
    Observable<HttpResponse<List<CarUserRank>>> fetchCarRank();

    /**
     * Both values are sent as URL query parameters, giving a path like
     * /activity/race/record?page=...&pageSize=....
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/race/record")
    Observable<HttpResponse<List<CarRecord>>> fetchCarRecord(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The map is written as the request body by the converter the Retrofit instance uses; the
     * reply carries the updated balances.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/race/bet")
    Observable<HttpResponse<CarChipResult>> chipCar(@Body Map<String, Object> body);

}
