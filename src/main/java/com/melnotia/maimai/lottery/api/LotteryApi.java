package com.melnotia.maimai.lottery.api;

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

/**
 * The info, latest, myList and rank calls take no parameters and list the gzip header. The two run
 * calls list only the Accept header and take a params map, which LotteryRequests fills with the
 * single key "num". Every result comes back as an HttpResponse inside Observable.
 */
interface LotteryApi {

    /**
     * 获取金额抽奖信息
     */
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/gold/info")
    Observable<HttpResponse<LotteryInfo>> getGoldInfo();

    /**
     * 获取kito抽奖信息
     */
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/kito/info")
    Observable<HttpResponse<LotteryInfo>> getKitoInfo();

    /**
     * 获取最新中奖记录
     */
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/latest")
    Observable<HttpResponse<List<GiftsItem>>> getLatestGifts();

    /**
     * 个人中奖记录
     */
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/myList")
    Observable<HttpResponse<List<GiftsItem>>> getMyGifts();

    /**
     * 幸运榜单
     */
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @GET("/wallet/lottery/rank/luckyBags")
    Observable<HttpResponse<List<GiftsItem>>> getLuckyBagRank();

    /**
     * 开启金额抽奖
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/lottery/gold/run")
    Observable<HttpResponse<LotteryResultInfo>> runGoldLottery(@Body Map<String, Object> params);

    /**
     * 开启kito抽奖
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/lottery/kito/run")
    Observable<HttpResponse<LotteryResultInfo>> runKitoLottery(@Body Map<String, Object> params);
}
