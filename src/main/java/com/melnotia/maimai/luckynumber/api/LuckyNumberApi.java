/*
 * Exposes the lucky-number game's requests as Observables through one Retrofit manager built
 * lazily. Each method gets the service through api() and applies RxSchedulers.applySchedulers()
 * before returning it. chip, roll and extract pass their parameters as a map body.
 */
package com.melnotia.maimai.luckynumber.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.luckynumber.bean.ActivityRank;
import com.melnotia.maimai.luckynumber.bean.ExtractResult;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberChipResult;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberInfo;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord;
import com.melnotia.maimai.luckynumber.bean.RollResult;
import com.melnotia.maimai.luckynumber.net.LuckyNumberApiService;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/** The lucky-number game's calls on /activity/luckyNumber/*, on the main thread. */
public final class LuckyNumberApi {
    /**
     * Built on first use, then reused by every call.
     */
    private static Manager manager;

    private LuckyNumberApi() {
    }

    static final class Manager extends BaseRetrofitManager<LuckyNumberApiService> {
        Manager(String url) {
            super(url);
        }
    }

    /**
     * Synchronized so that two first calls cannot build two managers.
     */
    private static synchronized LuckyNumberApiService api() {
        if (manager == null) {
            String url = AppConfig2.ServerConfig.BASE_URL;
            // Retrofit needs a base URL that ends in '/', so "…/api" becomes "…/api/".
            manager = new Manager(url.endsWith("/") ? url : url + "/");
        }
        return manager.getApiService();
    }

    public static Observable<HttpResponse<LuckyNumberInfo>> getInfo() {
        return api().fetchInfo().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<List<ActivityRank>>> getRanks() {
        return api().fetchRank().compose(RxSchedulers.applySchedulers());
    }

    /**
     * page and pageSize are passed through unchanged.
     */
    public static Observable<HttpResponse<List<LuckyNumberRecord>>> getRecordList(int page, int pageSize) {
        return api().fetchRecord(page, pageSize).compose(RxSchedulers.applySchedulers());
    }

    /** Stakes coin more on the next roll. */
    public static Observable<HttpResponse<LuckyNumberChipResult>> chip(int coin) {
        Map<String, Object> body = new HashMap<>();
        body.put("amount", coin);
        return api().chip(body).compose(RxSchedulers.applySchedulers());
    }

    /** Rolls against the slider's number: a roll below it wins. */
    public static Observable<HttpResponse<RollResult>> roll(int number) {
        Map<String, Object> body = new HashMap<>();
        body.put("number", number);
        return api().roll(body).compose(RxSchedulers.applySchedulers());
    }

    /** Takes the income into the balance. */
    public static Observable<HttpResponse<ExtractResult>> extract() {
        // Sends an empty map as the body.
        return api().extract(new HashMap<>()).compose(RxSchedulers.applySchedulers());
    }
}
