package com.melnotia.maimai.quran.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.QuranInfo;

import io.reactivex.O000o00;

import java.util.List;
import java.util.Map;

import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O000O0o0;
import retrofit2.http.Headers;

/**
 * All endpoints ask for a JSON response through the Accept header. The suspend, play and resume
 * calls take the same map, built in QuranRepository with sectionSeq, content, articleName,
 * duration and countdown.
 */
interface QuranApi {
    @Headers("Accept:application/json;charset=UTF-8")
    @O0000OOo(O000000o = "/room/quran/status")
    O000o00<HttpResponse<QuranInfo>> getQuranStatus();

    @Headers("Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/room/quran/suspend")
    O000o00<HttpResponse<Object>> suspendSection(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/room/quran/play")
    O000o00<HttpResponse<Object>> playSection(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/room/quran/resume")
    O000o00<HttpResponse<Object>> resumeSection(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @O000O0o0(O000000o = "/room/quran/article/search")
    O000o00<HttpResponse<List<QuranArticle>>> searchArticles(@retrofit2.O00000Oo.O000000o_2 Map<String, Object> params);
}
