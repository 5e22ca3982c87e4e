/*
 * Retrofit interface for the bigwinner game endpoints under /activity/game/bigwinner. POST calls
 * send the caller's Map as the request body, serialized by the Retrofit converter, and GET calls
 * take no parameters. Each response is wrapped in HttpResponse with the endpoint's payload type.
 * Returning Observable needs an RxJava call adapter on the Retrofit instance. The interface is
 * package-private, so only classes in this package can create or call it.
 */
package com.melnotia.maimai.bigwinner.net;

import com.melnotia.maimai.bigwinner.bean.BigWinnerGame;
import com.melnotia.maimai.bigwinner.bean.BigWinnerInfo;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface BigWinnerApiService {
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/apply")
    Observable<HttpResponse<Object>> applyBigWinner(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/cancel")
    Observable<HttpResponse<Object>> cancelBigWinner(@Body Map<String, Object> data);

    /**
     * Only create and get declare typed payloads; apply, cancel, leave and start leave the payload
     * as Object.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/create")
    Observable<HttpResponse<BigWinnerGame>> createBigWinner(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/bigwinner/get")
    Observable<HttpResponse<BigWinnerInfo>> getBigWinner();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/leave")
    Observable<HttpResponse<Object>> leaveBigWinner(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/bigwinner/log")
    Observable<HttpResponse<List<BigWinnerRecord>>> logBigWinner();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/bigwinner/rank")
    Observable<HttpResponse<List<BigWinnerRank>>> rankBigWinner();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/start")
    Observable<HttpResponse<Object>> startBigWinner(@Body Map<String, Object> data);
}
