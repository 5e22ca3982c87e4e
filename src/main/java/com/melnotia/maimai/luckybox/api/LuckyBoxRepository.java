/*
 * Static entry points that send lucky box requests through the shared LuckyBoxApiManager service.
 * Each one applies the RxSchedulers.ioToMain transformer before returning the Observable, so
 * callers only subscribe.
 */
package com.melnotia.maimai.luckybox.api;

import com.melnotia.maimai.luckybox.bean.LuckyBoxInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardResult;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class LuckyBoxRepository {

    /**
     * The service is resolved on every call, so the manager singleton is created lazily on the
     * first request.
     */
    private static LuckyBoxApi getApiService3(){
        return LuckyBoxApiManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<LuckyBoxInfo>> fetchLuckyBoxInfo(long roomId){
        return getApiService3().getLuckyBoxInfo(roomId)
                .compose(RxSchedulers.ioToMain());
    }

    public static Observable<HttpResponse<LuckyBoxRewardResult>> fetchRewardResult(long roomId, long occurId, short pos){
        // The reward query body carries the room, occurrence and slot position under the keys
        // roomId, occurId and pos; pos is autoboxed as a Short.
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("occurId", occurId);
        params.put("pos", pos);
        return getApiService3().queryRewardResult(params)
                .compose(RxSchedulers.ioToMain());
    }
}
