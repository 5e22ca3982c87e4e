/*
 * Declares the lucky number activity endpoints for Retrofit with RxJava return types, all JSON and
 * wrapped in HttpResponse. Three GETs read activity info, a paged record list and the rank list;
 * three POSTs for betting, rolling and extracting take a map body whose keys the caller supplies.
 * Callers subscribe to the returned Observable to send each request.
 */
package com.melnotia.maimai.luckynumber.net;

import com.melnotia.maimai.luckynumber.bean.ActivityRank;
import com.melnotia.maimai.luckynumber.bean.ExtractResult;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberChipResult;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberInfo;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord;
import com.melnotia.maimai.luckynumber.bean.RollResult;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LuckyNumberApiService {
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/luckyNumber/info")
    Observable<HttpResponse<LuckyNumberInfo>> fetchInfo();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/luckyNumber/record")
    Observable<HttpResponse<List<LuckyNumberRecord>>> fetchRecord(@Query("page") int page, @Query("pageSize") int pageSize);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/luckyNumber/rank")
    Observable<HttpResponse<List<ActivityRank>>> fetchRank();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/luckyNumber/bet")
    Observable<HttpResponse<LuckyNumberChipResult>> chip(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/luckyNumber/roll")
    Observable<HttpResponse<RollResult>> roll(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/luckyNumber/extract")
    Observable<HttpResponse<ExtractResult>> extract(@Body Map<String, Object> body);
}
