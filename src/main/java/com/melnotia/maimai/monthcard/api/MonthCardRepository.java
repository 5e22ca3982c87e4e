/*
 * Static entry points the UI uses for month card requests. Each method gets the singleton
 * MonthCardApi from MonthCardRetrofitManager and wraps the Retrofit Observable with the shared
 * RxSchedulers transformer. With Retrofit's RxJava adapter, no request is sent until a caller
 * subscribes.
 */
package com.melnotia.maimai.monthcard.api;

import com.melnotia.maimai.monthcard.model.MonthCardRewardModel;
import com.melnotia.maimai.monthcard.model.MonthCardTaskModel;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class MonthCardRepository {
    private static MonthCardApi getApi() {
        return MonthCardRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<MonthCardRewardModel>> fetchRewardInfo(String channel) {
        return getApi().getRewardInfo(channel).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> receiveReward(long rewardId) {
        // The request body is a one-entry map whose rewardId value is boxed to a Long.
        Map<String, Object> param = new HashMap<>();
        param.put("rewardId",rewardId);
        return getApi().receiveReward(param).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<MonthCardTaskModel>> fetchTaskInfo() {
        return getApi().getTaskInfo().compose(RxSchedulers.applySchedulers());
    }
}
