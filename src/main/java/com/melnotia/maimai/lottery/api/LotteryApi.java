package com.melnotia.maimai.lottery.api;

import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.lottery.bean.LotteryInfo;
import com.melnotia.maimai.lottery.bean.LotteryResultInfo;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.O000o00;

import java.util.List;
import java.util.Map;

import retrofit2.O00000Oo.O000000o_2;
import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O0000o;
import retrofit2.O00000Oo.O000O0o0;

/**
 * The info, latest, myList and rank calls take no parameters and list the gzip header. The two run
 * calls list only the Accept header and take a params map, which LotteryRequests fills with the
 * single key "num". Every result comes back as an HttpResponse inside O000o00.
 */
interface LotteryApi {

    /**
     * 获取金额抽奖信息
     */
    @O0000o(O000000o = {"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @O0000OOo(O000000o = "/wallet/lottery/gold/info")
    O000o00<HttpResponse<LotteryInfo>> getGoldInfo();

    /**
     * 获取kito抽奖信息
     */
    @O0000o(O000000o = {"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @O0000OOo(O000000o = "/wallet/lottery/kito/info")
    O000o00<HttpResponse<LotteryInfo>> getKitoInfo();

    /**
     * 获取最新中奖记录
     */
    @O0000o(O000000o = {"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @O0000OOo(O000000o = "/wallet/lottery/latest")
    O000o00<HttpResponse<List<GiftsItem>>> getLatestGifts();

    /**
     * 个人中奖记录
     */
    @O0000o(O000000o = {"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @O0000OOo(O000000o = "/wallet/lottery/myList")
    O000o00<HttpResponse<List<GiftsItem>>> getMyGifts();

    /**
     * 幸运榜单
     */
    @O0000o(O000000o = {"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    @O0000OOo(O000000o = "/wallet/lottery/rank/luckyBags")
    O000o00<HttpResponse<List<GiftsItem>>> getLuckyBagRank();

    /**
     * 开启金额抽奖
     */
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/wallet/lottery/gold/run")
    O000o00<HttpResponse<LotteryResultInfo>> runGoldLottery(@O000000o_2 Map<String, Object> params);

    /**
     * 开启kito抽奖
     */
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/wallet/lottery/kito/run")
    O000o00<HttpResponse<LotteryResultInfo>> runKitoLottery(@O000000o_2 Map<String, Object> params);
}
