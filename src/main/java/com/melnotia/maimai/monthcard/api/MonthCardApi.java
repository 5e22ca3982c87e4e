package com.melnotia.maimai.monthcard.api;

import com.melnotia.maimai.monthcard.model.MonthCardRewardModel;
import com.melnotia.maimai.monthcard.model.MonthCardTaskModel;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.O000o00;

import java.util.Map;

import retrofit2.O00000Oo.O000000o_2;
import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O0000o;
import retrofit2.O00000Oo.O000O0o0;
import retrofit2.O00000Oo.O000OOOo;

/**
 * Every endpoint declares a JSON UTF-8 Accept header.
 */
interface MonthCardApi {

    @O0000OOo(O000000o = "/activity/month/card/task/info")
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<MonthCardTaskModel>> getTaskInfo();

    /**
     * channel is sent as rechargePlatform. MonthCardActivity passes "huawei" or an empty string.
     */
    @O0000OOo(O000000o = "/activity/month/card/reward/info")
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<MonthCardRewardModel>> getRewardInfo(@O000OOOo(O000000o = "rechargePlatform") String channel);

    /**
     * The map is sent as the body. MonthCardRepository fills only rewardId.
     */
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/activity/month/card/receive/reward")
    O000o00<HttpResponse<Object>> receiveReward(@O000000o_2 Map<String, Object> body);
}
