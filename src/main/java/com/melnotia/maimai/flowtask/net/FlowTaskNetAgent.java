/*
 * Static entry points to the room flow task's three server calls: read the progress, claim the
 * reward, and read each level's details. Every call goes through one shared Retrofit manager and
 * is composed with applySchedulers, so callers just subscribe to the returned Observable.
 */
package com.melnotia.maimai.flowtask.net;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.flowtask.bean.FlowTaskDetailData;
import com.melnotia.maimai.flowtask.bean.FlowTaskProgress;
import com.melnotia.maimai.flowtask.bean.FlowTaskRewardData;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/** The room flow task's server calls, answered on the main thread. */
public final class FlowTaskNetAgent {
    private static final class Manager extends BaseRetrofitManager<FlowTaskApiService> {
        /**
         * Held in a nested class, so the manager is built on the first call that touches it.
         */
        static final Manager INSTANCE = new Manager();

        Manager() {
            // Retrofit wants a base URL that ends in a slash, so one is added when missing: a base
            // ending in "api" becomes "api/".
            super(AppConfig2.ServerConfig.BASE_URL.endsWith("/") ? AppConfig2.ServerConfig.BASE_URL : AppConfig2.ServerConfig.BASE_URL + "/");
        }
    }

    private FlowTaskNetAgent() {
    }

    public static Observable<HttpResponse<FlowTaskProgress>> getFlowTaskProgress(long roomId) {
        return Manager.INSTANCE.getApiService().getFlowTaskProgress(roomId).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<FlowTaskRewardData>> drawFlowTaskReward(long roomId) {
        Map<String, Object> data = new HashMap<>();
        // The claim sends a map with the single key roomId, while the two reads pass the id
        // directly.
        data.put("roomId", roomId);
        return Manager.INSTANCE.getApiService().drawFlowTaskReward(data).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<FlowTaskDetailData>> getFlowTaskDetail(long roomId) {
        return Manager.INSTANCE.getApiService().getFlowTaskDetail(roomId).compose(RxSchedulers.applySchedulers());
    }
}
