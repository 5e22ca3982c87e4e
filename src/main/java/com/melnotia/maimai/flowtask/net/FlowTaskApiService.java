/*
 * Retrofit interface for a room's flow task. GET calls fetch detail and progress, with roomId as a
 * query parameter. A POST draw sends the caller's Map as the request body and returns the reward
 * data. The interface is package-private.
 */
package com.melnotia.maimai.flowtask.net;

import com.melnotia.maimai.flowtask.bean.FlowTaskDetailData;
import com.melnotia.maimai.flowtask.bean.FlowTaskProgress;
import com.melnotia.maimai.flowtask.bean.FlowTaskRewardData;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface FlowTaskApiService {

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/roomFlowTask/draw")
    Observable<HttpResponse<FlowTaskRewardData>> drawFlowTaskReward(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/roomFlowTask/detail")
    Observable<HttpResponse<FlowTaskDetailData>> getFlowTaskDetail(@Query("roomId") long roomId);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/roomFlowTask/progress")
    Observable<HttpResponse<FlowTaskProgress>> getFlowTaskProgress(@Query("roomId") long roomId);
}
