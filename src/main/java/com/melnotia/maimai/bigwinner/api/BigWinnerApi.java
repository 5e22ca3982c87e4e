package com.melnotia.maimai.bigwinner.api;

import com.melnotia.maimai.bigwinner.bean.BigWinnerGame;
import com.melnotia.maimai.bigwinner.bean.BigWinnerInfo;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.O000o00;

import java.util.List;
import java.util.Map;

import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O0000o;
import retrofit2.O00000Oo.O000O0o0;

/**
 * Endpoints of the big winner game. Every call sends an Accept header asking for a UTF-8 JSON
 * reply. The params map keys must match what the server expects; BigWinnerRequests builds those
 * maps.
 */
interface BigWinnerApi {

    //拉取游戏信息
    @O0000OOo(O000000o = "/activity/game/bigwinner/get")
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<BigWinnerInfo>> getInfo();

    //创建游戏
    @O0000o(O000000o ="Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/activity/game/bigwinner/create")
    O000o00<HttpResponse<BigWinnerGame>> createGame(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);

    //拉取游戏记录
    @O0000OOo(O000000o = "/activity/game/bigwinner/log")
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<List<BigWinnerRecord>>> getRecords();

    /**
     * Cancels a game. The params map carries gameId.
     */
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/activity/game/bigwinner/cancel")
    O000o00<HttpResponse<Object>> cancelGame(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);

    //加入游戏
    @O0000o(O000000o ="Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/activity/game/bigwinner/apply")
    O000o00<HttpResponse<Object>> applyGame(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);

    //拉取排行榜
    @O0000OOo(O000000o = "/activity/game/bigwinner/rank")
    @O0000o(O000000o = "Accept:application/json;charset=UTF-8")
    O000o00<HttpResponse<List<BigWinnerRank>>> getRank();

    //开始游戏
    @O0000o(O000000o ="Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/activity/game/bigwinner/start")
    O000o00<HttpResponse<Object>> startGame(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);

    //离开游戏
    @O0000o(O000000o ="Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/activity/game/bigwinner/leave")
    O000o00<HttpResponse<Object>> leaveGame(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);

}
