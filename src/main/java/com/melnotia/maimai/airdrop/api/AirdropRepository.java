/*
 * Static entry point for the airdrop endpoints. Each method fetches the shared AirdropApi service,
 * builds query values or a body map, and composes RxSchedulers.applySchedulers() onto the call.
 * Callers therefore get an Observable that is ready for subscription. The Observables Retrofit
 * returns are cold, so no request is sent until something subscribes.
 */
package com.melnotia.maimai.airdrop.api;

import com.melnotia.maimai.airdrop.model.AirDropResponseModel;
import com.melnotia.maimai.airdrop.model.AirdropDetailsModel;
import com.melnotia.maimai.airdrop.model.AirdropDetailsResponseModel;
import com.melnotia.maimai.airdrop.model.AirdropModelItem;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class AirdropRepository {
    /**
     * Goes through the singleton on every call, so the first repository call creates
     * AirdropApiManager.
     */
    private static AirdropApi getApi() {
        return AirdropApiManager.getInstance().getApiService();
    }

    /**
     * 获取礼物饼配置列表
     */
    public static Observable<HttpResponse<AirDropResponseModel>> getAirdropConfig(int theme) {
        return getApi().getAirdropConfig(theme).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 切换礼物饼配置列表
     */
    public static Observable<HttpResponse<AirdropModelItem>> changeAirdropConfig(int type, int lastId,
                                                                              int theme) {
        return getApi().changeAirdropConfig(type, lastId, theme).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 发送礼物饼
     */
    public static Observable<HttpResponse<Object>> sendAirdrop(int configId, long roomId,
                                                            int waitLevel, String messageKey) {
        // The map keys must match the server's field names; values are boxed, and a null
        // messageKey is stored as a null entry.
        Map<String, Object> params = new HashMap<>();
        params.put("configId", configId);
        params.put("roomId", roomId);
        params.put("waitLevel", waitLevel);
        params.put("messageKey", messageKey);
        return getApi().sendAirdrop(params).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取礼物饼信息(领取)
     */
    public static Observable<HttpResponse<AirdropDetailsModel>> getAirdropInfo(long recordId, long roomId) {
        return getApi().getAirdropInfo(recordId, roomId).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 领取礼物饼
     */
    public static Observable<HttpResponse<Object>> drawAirdrop(long recordId) {
        // Only the record id is sent; the server decides which gift the draw yields.
        Map<String, Object> params = new HashMap<>();
        params.put("recordId", recordId);
        return getApi().drawAirdrop(params).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 发送礼物饼提醒
     */
    public static Observable<HttpResponse<Object>> getNotify(long roomId) {
        // Only roomId is passed; the reply body is untyped Object.
        return getApi().getNotify(roomId).compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取礼物饼
     */
    public static Observable<HttpResponse<AirdropDetailsResponseModel>> getAirdropDetail(long recordId) {
        // Returns the sender, the airdrop summary and the draw log consumed by
        // AirdropDetailsAdapter.
        return getApi().getAirdropDetail(recordId).compose(RxSchedulers.applySchedulers());
    }
}
