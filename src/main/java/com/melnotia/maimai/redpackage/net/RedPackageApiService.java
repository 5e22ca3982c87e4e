package com.melnotia.maimai.redpackage.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.redpackage.bean.LuckyGoldConfig;
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 幸运金活动
 */
interface RedPackageApiService {
    /**
     * 发红包
     */
    @POST("/activity/luckyGold/send")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<String>> sendRedPackage(@Body Map<String, Object> request);

    /**
     * 领取幸运金
     */
    @POST("/activity/luckyGold/draw")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LuckyGoldResult>> getRedPackage(@Body Map<String, Object> request);


    /**
     * 查询活动配置
     */
    @GET("/activity/luckyGold/config")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LuckyGoldConfig>> getRedPackageConfig();

    /**
     * 幸运金列表
     */
    @GET("/activity/luckyGold/list")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<LuckyGoldPack>>> getRedPackageList(@Query("roomId") long roomID);

}
