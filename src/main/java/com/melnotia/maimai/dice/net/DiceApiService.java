/*
 * Retrofit interface for the dice activity. A POST bet sends a Map body and returns
 * DiceChipResult. GET calls fetch a room's info, the rank list and paged bet records, each wrapped
 * in HttpResponse. The interface is package-private.
 */
package com.melnotia.maimai.dice.net;

import com.melnotia.maimai.dice.bean.DiceChipResult;
import com.melnotia.maimai.dice.bean.DiceInfo;
import com.melnotia.maimai.dice.bean.DiceRank;
import com.melnotia.maimai.dice.bean.DiceRecord;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface DiceApiService {

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/dice/bet")
    Observable<HttpResponse<DiceChipResult>> chipDice(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/dice/info")
    Observable<HttpResponse<DiceInfo>> fetchDiceInfo(@Query("roomId") long roomId);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/dice/rank")
    Observable<HttpResponse<List<DiceRank>>> fetchDiceRank();

    /**
     * Both values become query parameters, so fetchDiceRecord(2, 20) requests
     * /activity/dice/record?page=2&pageSize=20.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/dice/record")
    Observable<HttpResponse<List<DiceRecord>>> fetchDiceRecord(@Query("page") int page, @Query("pageSize") int pageSize);
}
