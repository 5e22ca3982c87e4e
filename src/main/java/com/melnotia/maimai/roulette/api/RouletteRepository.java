/*
 * Static facade that the rest of the app calls for the lucky-wheel game. Each method fetches the
 * API service from the RouletteApiManager singleton, wraps its arguments into a new HashMap
 * request body for POST calls or passes them straight through for GET calls, and applies
 * RxSchedulers.applySchedulers() to the returned Observable. No request goes out until a caller
 * subscribes, and each subscription sends its own request. The class holds no state, so calls can
 * be made in any order; gameId identifies the game for start, apply, cancel and leave.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.bean.RouletteRecord;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouletteRepository {

    /**
     * Looked up on every call; after the first call the manager returns the same singleton, so the
     * service stays bound to the base URL read at that time.
     */
    private static RouletteApi getApi() {
        return RouletteApiManager.getInstance().getApiService();
    }

    /**
     * 创建游戏
     * @param consumeType 消费类型
     * @param consumeAmount 消费数额
     * @param includeOwner 是否包括房主
     */
    public static Observable<HttpResponse<RouletteInfo>> createRoulette(
            int consumeType, int consumeAmount, boolean includeOwner) {
        // For example createRoulette(1, 100, true) sends a body with consumeType 1, consumeAmount
        // 100 and includeOwner true.
        Map<String, Object> params = new HashMap<>();
        params.put("consumeType", consumeType);
        params.put("consumeAmount", consumeAmount);
        params.put("includeOwner", includeOwner);
        return getApi().createRoulette(params).compose(RxSchedulers.applySchedulers());
    }

    /**
     * No body map is built here, because roomId goes to the query string.
     */
    public static Observable<HttpResponse<RouletteInfoData>> getRouletteInfo(long roomId) {
        return getApi().getRouletteInfo(roomId).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 取消游戏
     */
    public static Observable<HttpResponse<Object>> cancelRoulette(long gameId) {
        // cancel, start, apply and leave all send the same one-key body holding only gameId; they
        // differ only in the endpoint they hit.
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameId);
        return getApi().cancelRoulette(params).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 开始游戏
     */
    public static Observable<HttpResponse<Object>> startRoulette(long gameId){
        Map<String, Object> params = new HashMap<>();
        params.put("gameId",gameId);
        return getApi().startRoulette(params).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 参加游戏
     */
    public static Observable<HttpResponse<Object>> applyRoulette(long gameId){
        Map<String, Object> params = new HashMap<>();
        params.put("gameId",gameId);
        return getApi().applyRoulette(params).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 离开游戏
     */
    public static Observable<HttpResponse<Object>> leaveRoulette(long gameId){
        Map<String, Object> params = new HashMap<>();
        params.put("gameId",gameId);
        return getApi().leaveRoulette(params).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取游戏记录
     */
    public static Observable<HttpResponse<List<RouletteRecord>>> getRouletteRecords (){
        // Needs no arguments, since the request carries no parameters.
        return getApi().getRouletteRecords().compose(RxSchedulers.applySchedulers());
    }



}
