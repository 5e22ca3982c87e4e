/*
 * Static entry points for the fan group calls. Each method either builds a body map from its
 * arguments or forwards them as query values. It gets the API from the shared
 * RegimentRetrofitManager singleton and passes the Observable through RxSchedulers.applySchedulers
 * before returning it.
 */
package com.melnotia.maimai.regiment.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.regiment.bean.FansGroup;
import com.melnotia.maimai.regiment.bean.MemberRankInfo;
import com.melnotia.maimai.regiment.bean.MyRegimentInfo;
import com.melnotia.maimai.regiment.bean.RegimentConfig;
import com.melnotia.maimai.regiment.bean.RegimentInfo;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegimentRequests {

    /**
     * Looked up on every call; the manager behind it is built once on first use and reused
     * afterwards.
     */
    private static RegimentApi api() {
        return RegimentRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<Object>> joinRegiment(long hostUid, int joinType) {
        // Body holds hostUid boxed as Long and joinType boxed as Integer.
        Map<String, Object> body = new HashMap<>();
        body.put("hostUid", hostUid);
        body.put("joinType", joinType);
        return api().joinRegiment(body).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> exitRegiment(long hostUid) {
        // Only the host id is needed to leave that host's group.
        Map<String, Object> body = new HashMap<>();
        body.put("hostUid", hostUid);
        return api().exitRegiment(body).compose(RxSchedulers.applySchedulers());
    }

    /**
     * Arguments go through in the order type, hostUid, page, pageSize, matching the interface's
     * query order.
     */
    public static Observable<HttpResponse<MemberRankInfo>> getMemberRank(int type, long hostUid, int page, int pageSize) {
        return api().getMemberRank(type, hostUid, page, pageSize).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<MyRegimentInfo>> getMyRegiment() {
        return api().getMyRegiment().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<List<FansGroup>>> getGroupList(int page, int pageSize) {
        return api().getGroupList(page, pageSize).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<RegimentInfo>> getRegimentInfo(long tid) {
        return api().getRegimentInfo(tid).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<RegimentConfig>> getConfig() {
        return api().getConfig().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> updateName(String name) {
        // Only the new name is sent; no host id accompanies it, and HashMap keeps a null name as a
        // null entry.
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        return api().updateName(body).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> wearMedal(long hostUid) {
        // Same single-key body as exitRegiment; only the endpoint path differs.
        Map<String, Object> body = new HashMap<>();
        body.put("hostUid", hostUid);
        return api().wearMedal(body).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> cancelWearMedal(long hostUid) {
        // Mirrors wearMedal's body, so the endpoint alone distinguishes the two calls.
        Map<String, Object> body = new HashMap<>();
        body.put("hostUid", hostUid);
        return api().cancelWearMedal(body).compose(RxSchedulers.applySchedulers());
    }
}
