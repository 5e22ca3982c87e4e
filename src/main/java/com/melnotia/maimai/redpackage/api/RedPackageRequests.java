/*
 * Static entry points for the lucky gold calls. Each method puts its arguments into a body map or
 * a query parameter and gets the API from the shared RedPackageRetrofitManager singleton. It then
 * passes the resulting Observable through RxSchedulers.applySchedulers before returning it.
 */
package com.melnotia.maimai.redpackage.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.redpackage.bean.LuckyGoldConfig;
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPackageRequests {

    /**
     * Looked up on every call; the manager behind it is built once on first use and reused
     * afterwards.
     */
    private static RedPackageApi api() {
        return RedPackageRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<String>> sendPack(long roomId, int quantity, long amount, String remark) {
        // Values are boxed as Long, Integer, Long and String; HashMap accepts a null remark and
        // keeps it as a null entry.
        Map<String, Object> body = new HashMap<>();
        body.put("roomId", roomId);
        body.put("quantity", quantity);
        body.put("amount", amount);
        body.put("remark", remark);
        return api().sendPack(body).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<List<LuckyGoldPack>>> getPackList(long roomId) {
        // No body map here: roomId goes out as the query parameter declared on the interface.
        return api().getPackList(roomId).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<LuckyGoldConfig>> getConfig() {
        return api().getConfig().compose(RxSchedulers.applySchedulers());
    }

    /**
     * Drawing names both the room and the pack, so both ids go in the body.
     */
    public static Observable<HttpResponse<LuckyGoldResult>> drawPack(long roomId, long packId) {
        Map<String, Object> body = new HashMap<>();
        body.put("roomId", roomId);
        body.put("packId", packId);
        return api().drawPack(body).compose(RxSchedulers.applySchedulers());
    }
}
