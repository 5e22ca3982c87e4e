package com.melnotia.maimai.airdrop.api;

import com.melnotia.maimai.airdrop.model.AirDropResponseModel;
import com.melnotia.maimai.airdrop.model.AirdropDetailsModel;
import com.melnotia.maimai.airdrop.model.AirdropDetailsResponseModel;
import com.melnotia.maimai.airdrop.model.AirdropModelItem;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.O000o00;

import java.util.Map;

import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O0000o;
import retrofit2.O00000Oo.O000O0o0;
import retrofit2.O00000Oo.O000OOOo;

/**
 * Package-private, so only classes in this package can use it: AirdropRepository and
 * AirdropApiManager. Every method carries the same Accept:application/json;charset=UTF-8 string
 * and returns its body inside HttpResponse.
 */
interface AirdropApi {
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O0000OOo(O000000o = "/room/airdrop/config")
    O000o00<HttpResponse<AirDropResponseModel>> getAirdropConfig(
            @O000OOOo(O000000o = "theme") int theme);

    /**
     * lastId and type are int here, while record and room ids in the other calls are long.
     */
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O0000OOo(O000000o = "/room/airdrop/config/change")
    O000o00<HttpResponse<AirdropModelItem>> changeAirdropConfig(
            @O000OOOo(O000000o = "type") int type,
            @O000OOOo(O000000o = "lastId") int lastId,
            @O000OOOo(O000000o = "theme") int theme);

    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O0000OOo(O000000o = "/room/airdrop/detail")
    O000o00<HttpResponse<AirdropDetailsResponseModel>> getAirdropDetail(
            @O000OOOo(O000000o = "recordId") long recordId);

    /**
     * Needs both recordId and roomId, unlike getAirdropDetail, which takes only recordId.
     */
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O0000OOo(O000000o = "/room/airdrop/info")
    O000o00<HttpResponse<AirdropDetailsModel>> getAirdropInfo(
            @O000OOOo(O000000o = "recordId") long recordId,
            @O000OOOo(O000000o = "roomId") long roomId);

    /**
     * send and draw take one map instead of named parameters. The keys are built in
     * AirdropRepository and must match the server's field names, which the compiler cannot check.
     */
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/room/airdrop/send")
    O000o00<HttpResponse<Object>> sendAirdrop(
            @retrofit2.O00000Oo.O000000o_2 Map<String, Object> map);

    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O0000OOo(O000000o = "/room/airdrop/getNotify")
    O000o00<HttpResponse<Object>> getNotify(
            @O000OOOo(O000000o = "roomId") long roomId);

    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/room/airdrop/draw")
    O000o00<HttpResponse<Object>> drawAirdrop(
            @retrofit2.O00000Oo.O000000o_2 Map<String, Object> map);
}
