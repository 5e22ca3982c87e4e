/*
 * Static entry points for the lottery calls. Each method gets the shared LotteryApi service
 * through the LotteryApiManager singleton and issues one interface call. It then applies
 * RxSchedulers.applySchedulers to the returned Observable before handing it to the caller.
 */
package com.melnotia.maimai.lottery.api;

import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.lottery.bean.LotteryInfo;
import com.melnotia.maimai.lottery.bean.LotteryResultInfo;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryRequests {

    /**
     * Looked up on every call rather than cached, so the first request made through this class is
     * what creates the manager singleton.
     */
    private static LotteryApi getApi(){
        LotteryApiManager instance = LotteryApiManager.getInstance();
        LotteryApi apiService = instance.getApiService();
        return apiService;
    }

    public static Observable<HttpResponse<LotteryInfo>> fetchGoldInfo() {
        //com.melnotia.maimai.lottery.bean.LotteryInfo 数据类对象
        return getApi().getGoldInfo().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<LotteryInfo>> fetchKitoInfo() {
        //com.melnotia.maimai.lottery.bean.LotteryInfo 数据类对象
        return getApi().getKitoInfo().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<List<GiftsItem>>> fetchLatestGifts() {
        //List<com.melnotia.maimai.lottery.bean.GiftsItem> 数据类对象
        return getApi().getLatestGifts().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<List<GiftsItem>>> fetchMyGifts() {
        //List<com.melnotia.maimai.lottery.bean.GiftsItem> 数据类对象
        return getApi().getMyGifts().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<List<GiftsItem>>> fetchLuckyBagRank() {
        //List<com.melnotia.maimai.lottery.bean.GiftsItem> 数据类对象
        return getApi().getLuckyBagRank().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<LotteryResultInfo>> runGoldLottery(int times) {
        //com.melnotia.maimai.lottery.bean.LotteryResultInfo 数据类对象
        Map<String, Object> params = new HashMap<>();
        // The body carries only the draw count under key "num", e.g. runGoldLottery(10) sends
        // {num=10}. The count is not range-checked here, so zero or negative values go to the
        // server as given.
        params.put("num", times);
        return getApi().runGoldLottery(params).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<LotteryResultInfo>> runKitoLottery(int times) {
        //com.melnotia.maimai.lottery.bean.LotteryResultInfo 数据类对象
        Map<String, Object> params = new HashMap<>();
        // Same single-key body as the gold run; only the endpoint differs.
        params.put("num", times);
        return getApi().runKitoLottery(params).compose(RxSchedulers.applySchedulers());
}
}
