package com.melnotia.maimai.bigwinner.net;

import com.melnotia.maimai.bigwinner.bean.BigWinnerGame;
import com.melnotia.maimai.bigwinner.bean.BigWinnerInfo;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.e;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Package-private, so only classes in this package can call these endpoints. Every call sends an
 * Accept header for JSON.
 */
interface BigWinnerApiService {
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/apply")
    e<HttpResponse<Object>> applyBigWinner(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/cancel")
    e<HttpResponse<Object>> cancelBigWinner(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/create")
    e<HttpResponse<BigWinnerGame>> createBigWinner(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/bigwinner/get")
    e<HttpResponse<BigWinnerInfo>> getBigWinner();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/leave")
    e<HttpResponse<Object>> leaveBigWinner(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/bigwinner/log")
    e<HttpResponse<List<BigWinnerRecord>>> logBigWinner();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/bigwinner/rank")
    e<HttpResponse<List<BigWinnerRank>>> rankBigWinner();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/start")
    e<HttpResponse<Object>> startBigWinner(@Body Map<String, Object> data);
}
