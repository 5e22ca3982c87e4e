/*
 * Retrofit interface for the fan group endpoints. POST calls send a map body to join, exit,
 * rename, wear a medal or cancel wearing it. GET calls read member ranking, the caller's own
 * group, a paged group list, group info by tid and the config. The mutating calls return
 * HttpResponse<Object>, leaving their payload untyped, and every call asks for UTF-8 JSON.
 */
package com.melnotia.maimai.regiment.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.regiment.bean.FansGroup;
import com.melnotia.maimai.regiment.bean.MemberRankInfo;
import com.melnotia.maimai.regiment.bean.MyRegimentInfo;
import com.melnotia.maimai.regiment.bean.RegimentConfig;
import com.melnotia.maimai.regiment.bean.RegimentInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Package-private, so code outside this package reaches these calls only through RegimentRequests.
 */
interface RegimentApi {

    @POST("/activity/fans/group/join")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> joinRegiment(@Body Map<String, Object> body);

    @POST("/activity/fans/group/exit")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> exitRegiment(@Body Map<String, Object> body);

    /**
     * All four query values are primitives, so each one is always sent and none can be left out as
     * null.
     */
    @GET("/activity/fans/group/memberRankInfo")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<MemberRankInfo>> getMemberRank(
            @Query("type") int type,
            @Query("hostUid") long hostUid,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    /**
     * Takes no parameters; whose group is returned is left to whatever identifies the caller
     * outside this call.
     */
    @GET("/activity/fans/group/my")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<MyRegimentInfo>> getMyRegiment();

    /**
     * Paged like the ranking call, with page and pageSize passed straight through.
     */
    @GET("/activity/fans/group/myGroupList")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<FansGroup>>> getGroupList(
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    @GET("/activity/fans/group/getInfo")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RegimentInfo>> getRegimentInfo(@Query("tid") long tid);

    @GET("/activity/fans/group/config")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RegimentConfig>> getConfig();

    @POST("/activity/fans/group/wearMedal")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> wearMedal(@Body Map<String, Object> body);

    @POST("/activity/fans/group/updateName")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> updateName(@Body Map<String, Object> body);

    @POST("/activity/fans/group/cancelWearMedal")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> cancelWearMedal(@Body Map<String, Object> body);
}
