/*
 * Retrofit interface declaring the HTTP endpoints of the big-winner game. Info, records and rank
 * are plain GETs, while create, cancel, apply, start and leave are POSTs whose JSON body is a map.
 * Every method returns an Observable of HttpResponse wrapping the typed payload (Object when the
 * body is not used). The interface is package-private, so other code reaches it through
 * BigWinnerRequests, which builds the body maps, and BigWinnerRetrofitManager, which supplies the
 * implementation.
 */
package com.melnotia.maimai.bigwinner.api;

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

/**
 * Paths begin with a slash, so Retrofit resolves them against the host root of the base URL rather
 * than appending them to its path.
 */
interface BigWinnerApi {

    //拉取游戏信息
    @GET("/activity/game/bigwinner/get")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<BigWinnerInfo>> getInfo();

    //创建游戏
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/create")
    Observable<HttpResponse<BigWinnerGame>> createGame(@Body Map<String, Object> params);

    //拉取游戏记录
    @GET("/activity/game/bigwinner/log")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<BigWinnerRecord>>> getRecords();

    /**
     * Cancels a game; BigWinnerRequests sends the single body key "gameId".
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/cancel")
    Observable<HttpResponse<Object>> cancelGame(@Body Map<String, Object> params);

    //加入游戏
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/apply")
    Observable<HttpResponse<Object>> applyGame(@Body Map<String, Object> params);

    //拉取排行榜
    @GET("/activity/game/bigwinner/rank")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<BigWinnerRank>>> getRank();

    //开始游戏
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/start")
    Observable<HttpResponse<Object>> startGame(@Body Map<String, Object> params);

    //离开游戏
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/bigwinner/leave")
    Observable<HttpResponse<Object>> leaveGame(@Body Map<String, Object> params);

}
