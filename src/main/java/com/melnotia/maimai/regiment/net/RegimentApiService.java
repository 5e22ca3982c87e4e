/*
 * Retrofit declaration of the fan-group endpoints; every method returns an RxJava Observable
 * wrapping HttpResponse and sends the same JSON Accept header. Reads are GETs with query
 * parameters: the config and my-info calls take none, getRegimentInfo takes tid, the group list
 * takes page and pageSize, and the rank lookup adds type and hostUid. Writes (exit, join, rename,
 * wear medal and cancel medal) are POSTs carrying an untyped map body, so key names and value
 * types are checked only by the server. Paged calls pass page and pageSize straight through, with
 * no defaults or bounds applied here. No request is sent until the returned Observable is
 * subscribed.
 */
package com.melnotia.maimai.regiment.net;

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
 * Package-private, so only code inside this package can reference it or build it with Retrofit.
 */
interface RegimentApiService {
    /**
     * 获取配置
     *
     * @return 配置
     */
    @GET("/activity/fans/group/config")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<RegimentConfig>> getRegimentConfig();

    /**
     * 获取家族信息
     *
     * @param tId 家族id
     * @return 家族信息
     */
    @GET("/activity/fans/group/getInfo")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<RegimentInfo>> getRegimentInfo(@Query("tid") long tId);


    /**
     * 获取我的家族信息
     *
     * @return 我的家族信息
     */
    @GET("/activity/fans/group/my")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<MyRegimentInfo>> getMyRegimentInfo();



    /**
     * 获取我的家族列表
     *
     * @return 家族列表
     */
    @GET("/activity/fans/group/myGroupList")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<FansGroup>>> getGroupList(@Query("page") int page, @Query("pageSize") int pageSize);


    /**
     * 退出家族
     *
     * @param request 退出家族请求
     * @return 空响应
     */
    @POST("/activity/fans/group/exit")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> exitRegiment(@Body Map<String,Object> request);

    /**
     * 加入家族
     *
     * @return 空响应
     */
    @POST("/activity/fans/group/join")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> joinRegiment(@Body Map<String, Object> request);


    /**
     * 获取家族贡献信息
     *
     * @return 贡献信息
     */
    @GET("/activity/fans/group/memberRankInfo")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<MemberRankInfo>> getMemberRankInfo(@Query("type") int type, @Query("hostUid") long hostUid, @Query("page") int page, @Query("pageSize") int pageSize);


    /**
     * 更新家族名称
     *
     * @return 空响应
     */
    @POST("/activity/fans/group/updateName")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> updateName(@Body Map<String, Object> request);


    /**
     * 佩戴粉丝勋章
     *
     * @return 空响应
     */
    @POST("/activity/fans/group/wearMedal")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> wearMedal(@Body Map<String, Object> request);

    /**
     * 取消佩戴粉丝勋章
     *
     * @param request 请求
     * @return 空响应
     */
    @POST("/activity/fans/group/cancelWearMedal")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> cancelWearMedal(@Body Map<String, Object> request);
}
