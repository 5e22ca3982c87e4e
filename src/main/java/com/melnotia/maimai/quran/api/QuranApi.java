/*
 * Declares the Retrofit endpoints for a room's Quran playback. One GET returns the current status.
 * Four POSTs send a JSON map body to search articles or to play, suspend or resume a section. Each
 * call gives an Observable of the shared HttpResponse wrapper, which QuranRepository composes with
 * its schedulers.
 */
package com.melnotia.maimai.quran.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.QuranInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Headers;

/**
 * Package-private, so only classes in this package can reference these endpoints.
 */
interface QuranApi {
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/quran/status")
    Observable<HttpResponse<QuranInfo>> getQuranStatus();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/suspend")
    Observable<HttpResponse<Object>> suspendSection(@Body Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/play")
    Observable<HttpResponse<Object>> playSection(@Body Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/resume")
    Observable<HttpResponse<Object>> resumeSection(@Body Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/article/search")
    Observable<HttpResponse<List<QuranArticle>>> searchArticles(@Body Map<String, Object> params);
}
