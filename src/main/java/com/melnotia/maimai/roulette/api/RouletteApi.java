package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.bean.RouletteRecord;

import io.reactivex.O000o00;

import java.util.List;
import java.util.Map;

import retrofit2.O00000Oo.O000000o_2;
import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O000O0o0;
import retrofit2.O00000Oo.O000OOOo;
import retrofit2.http.Headers;

/**
 * Every call declares the same JSON Accept header. Only get and log use a different request
 * annotation from the map-based actions.
 */
interface RouletteApi {
    /**
     * The five game actions share one request annotation and send their arguments as one map built
     * in RouletteRepository.
     */
    @O000O0o0(O000000o = "/activity/game/luckwheel/create")
    @Headers("Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<RouletteInfo>> createRoulette(@O000000o_2 Map<String, Object> params);

    @O000O0o0(O000000o = "/activity/game/luckwheel/apply")
    @Headers("Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<Object>> applyRoulette(@O000000o_2 Map<String, Object> params);

    @O000O0o0(O000000o = "/activity/game/luckwheel/start")
    @Headers("Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<Object>> startRoulette(@O000000o_2 Map<String, Object> params);

    @O000O0o0(O000000o = "/activity/game/luckwheel/cancel")
    @Headers("Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<Object>> cancelRoulette(@O000000o_2 Map<String, Object> params);

    @O000O0o0(O000000o = "/activity/game/luckwheel/leave")
    @Headers("Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<Object>> leaveRoulette(@O000000o_2 Map<String, Object> params);

    /**
     * roomId is sent under the name "roomId", so this string must match what the server expects.
     */
    @O0000OOo(O000000o = "/activity/game/luckwheel/get")
    @Headers("Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<RouletteInfoData>> getRouletteInfo(@O000OOOo(O000000o = "roomId") long roomId);

    /**
     * Takes no arguments. The record list is requested without any room or game id.
     */
    @O0000OOo(O000000o = "/activity/game/luckwheel/log")
    @Headers("Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<List<RouletteRecord>>> getRouletteRecords();

}
