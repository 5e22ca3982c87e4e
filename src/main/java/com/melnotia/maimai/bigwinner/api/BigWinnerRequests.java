/*
 * Static entry points for the game's HTTP calls. Each method builds a fresh HashMap body when the
 * endpoint needs one, using the key "consumeAmount" or "gameId". It then takes the API from the
 * BigWinnerRetrofitManager singleton, calls the matching endpoint and composes
 * RxSchedulers.applySchedulers(), so callers get a ready-scheduled Observable.
 */
package com.melnotia.maimai.bigwinner.api;

import com.melnotia.maimai.bigwinner.bean.BigWinnerGame;
import com.melnotia.maimai.bigwinner.bean.BigWinnerInfo;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigWinnerRequests {

    /**
     * Goes through the manager singleton on every call, so the first request also creates the
     * manager.
     */
    private static BigWinnerApi getApiService2() {
        return BigWinnerRetrofitManager.getInstance().getApiService();
    }

    /**
     * The int is boxed to Integer under "consumeAmount", so the body serialises as
     * {"consumeAmount": n}.
     */
    public static Observable<HttpResponse<BigWinnerGame>> createGame(int consumeAmount) {
        Map<String, Object> map = new HashMap<>();
        map.put("consumeAmount", consumeAmount);
        return getApiService2().createGame(map).compose(RxSchedulers.applySchedulers());
    }

    /**
     * gameId is boxed to Long and serialised as a JSON number; start, apply and leave build the
     * same one-key body.
     */
    public static Observable<HttpResponse<Object>> cancelGame(long gameId) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        return getApiService2().cancelGame(map).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> startGame(long gameId) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        return getApiService2().startGame(map).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<BigWinnerInfo>> getInfo() {
        return getApiService2().getInfo().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> applyGame(long gameId) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        return getApiService2().applyGame(map).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> leaveGame(long gameId) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        return getApiService2().leaveGame(map).compose(RxSchedulers.applySchedulers());
    }

    /**
     * Takes no parameters: the endpoint is a GET with no body.
     */
    public static Observable<HttpResponse<List<BigWinnerRecord>>> getRecords() {
        return getApiService2().getRecords().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<List<BigWinnerRank>>> getRank() {
        return getApiService2().getRank().compose(RxSchedulers.applySchedulers());
    }

}
