/*
 * Retrofit description of the room airdrop endpoints, each asking for a JSON reply and returning
 * an RxJava Observable of the shared HttpResponse wrapper. The GET calls pass their arguments as
 * query parameters. The two POST calls take a map that Retrofit serializes as the request body.
 * The interface is package-private, so it is reached only through AirdropApiManager and
 * AirdropRepository in this package.
 */
package com.melnotia.maimai.airdrop.api;

import com.melnotia.maimai.airdrop.model.AirDropResponseModel;
import com.melnotia.maimai.airdrop.model.AirdropDetailsModel;
import com.melnotia.maimai.airdrop.model.AirdropDetailsResponseModel;
import com.melnotia.maimai.airdrop.model.AirdropModelItem;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface AirdropApi {
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/airdrop/config")
    Observable<HttpResponse<AirDropResponseModel>> getAirdropConfig(
            @Query("theme") int theme);

    /**
     * Takes the current item's lastId with type and theme, and returns a single AirdropModelItem
     * rather than a whole config list.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/airdrop/config/change")
    Observable<HttpResponse<AirdropModelItem>> changeAirdropConfig(
            @Query("type") int type,
            @Query("lastId") int lastId,
            @Query("theme") int theme);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/airdrop/detail")
    Observable<HttpResponse<AirdropDetailsResponseModel>> getAirdropDetail(
            @Query("recordId") long recordId);

    /**
     * Unlike getAirdropDetail, this lookup also sends roomId alongside recordId.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/airdrop/info")
    Observable<HttpResponse<AirdropDetailsModel>> getAirdropInfo(
            @Query("recordId") long recordId,
            @Query("roomId") long roomId);

    /**
     * AirdropRepository.sendAirdrop fills the body map with the keys configId, roomId, waitLevel
     * and messageKey.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/airdrop/send")
    Observable<HttpResponse<Object>> sendAirdrop(
            @Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/airdrop/getNotify")
    Observable<HttpResponse<Object>> getNotify(
            @Query("roomId") long roomId);

    /**
     * AirdropRepository.drawAirdrop fills the body with recordId as its only key.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/airdrop/draw")
    Observable<HttpResponse<Object>> drawAirdrop(
            @Body Map<String, Object> map);
}
