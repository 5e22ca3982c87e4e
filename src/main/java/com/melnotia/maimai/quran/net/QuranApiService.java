/*
 * Retrofit declaration of the Quran room endpoints, each returning an RxJava Observable of
 * HttpResponse. Status is a parameterless GET. Search, play, resume and pause are POSTs whose body
 * is a free-form map, serialised by the converter of the Retrofit instance that builds this
 * interface. The interface is package-private, so only code in this package can create it.
 */
package com.melnotia.maimai.quran.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.QuranInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 古兰经房间
 */
interface QuranApiService {
    /**
     * Asks for UTF-8 JSON; each of the five methods declares this same Accept header itself.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/quran/status")
    Observable<HttpResponse<QuranInfo>> fetchQuranInfo();

    /**
     * 搜索文章
     * @param request 必填区间
     * @return 文章
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/article/search")
    Observable<HttpResponse<List<QuranArticle>>> searchArticle(@Body Map<String,Object> request);

    /**
     * 播放
     * @param request 必填区间
     * @return null
     */
    @POST("/room/quran/play")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> playSection(@Body Map<String,Object> request);

    /**
     * 恢复播放
     * @param request null
     * @return null
     */
    @POST("/room/quran/resume")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> resumeSection(@Body Map<String,Object> request);

    /**
     * 暂停
     * @param request null
     * @return null
     */
    @POST("/room/quran/suspend")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> pauseSection(@Body Map<String,Object> request);
}
