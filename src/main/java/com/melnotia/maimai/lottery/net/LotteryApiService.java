/*
 * Declares the lottery endpoints as a Retrofit interface with RxJava return types, each wrapped in
 * the shared HttpResponse envelope. It covers two lottery kinds, gold and kito, each with an info
 * read and a run call, plus three list reads of gift items. Callers within this package subscribe
 * to the returned Observable to make the request.
 */
package com.melnotia.maimai.lottery.net;

import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.lottery.bean.LotteryInfo;
import com.melnotia.maimai.lottery.bean.LotteryResultInfo;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface LotteryApiService {
    /**
     * The GET reads send a gzip Content-Encoding header alongside the JSON Accept header, while
     * the two run POSTs send only the Accept header.
     */
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/gold/info")
    Observable<HttpResponse<LotteryInfo>> lotteryInfo();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/lottery/gold/run")
    Observable<HttpResponse<LotteryResultInfo>> goldLottery(@Body Map<String, Object> body);

    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/rank/luckyBags")
    Observable<HttpResponse<List<GiftsItem>>> rankluckyBags();

    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/latest")
    Observable<HttpResponse<List<GiftsItem>>> rankgifs();

    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/myList")
    Observable<HttpResponse<List<GiftsItem>>> myList();

    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/kito/info")
    Observable<HttpResponse<LotteryInfo>> lotteryKitoInfo();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/lottery/kito/run")
    Observable<HttpResponse<LotteryResultInfo>> kitoLottery(@Body Map<String, Object> body);
}
