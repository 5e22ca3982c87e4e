/*
 * Wraps the Quran endpoints in static helpers that build each request body and attach
 * RxSchedulers.applySchedulers. The play, pause and resume helpers send the same section fields:
 * sequence, content, and the article name looked up through QuranManager. They differ in where
 * duration and countdown come from: the local QuranPlayer for play and pause, the server's last
 * QuranInfo for resume. Those three return null instead of an Observable when the section is null
 * or no time remains, so callers must check before subscribing.
 */
package com.melnotia.maimai.quran.api;

import com.melnotia.log.Logger;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.quran.QuranManager;
import com.melnotia.maimai.quran.QuranPlayer;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.QuranInfo;
import com.melnotia.maimai.quran.bean.Section;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuranRepository {

    /**
     * Each call goes through the QuranRetrofitManager singleton, which is built lazily on first
     * use.
     */
    private static QuranApi getQuranApi() {
        return QuranRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<QuranInfo>> fetchQuranInfo() {
        return getQuranApi().getQuranStatus().compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> playSection(Section section) {
        if (section == null) return null;

        Map<String, Object> param = new HashMap<>();
        param.put("sectionSeq", section.sectionSeq);
        param.put("content", section.content);
        QuranArticle article = QuranManager.Companion.getInstance().findArticleBySection(section);
        // A section whose article can't be found sends an empty name rather than null.
        param.put("articleName", article == null ? "" : article.articleName);
        long totalTime = QuranPlayer.Companion.getInstance().totalTime();
        // At the start of playback the full length and the countdown are the same value; for
        // example, a total of 120 sends 120 for both fields.
        param.put("duration", totalTime);
        param.put("countdown", totalTime);

        return getQuranApi().playSection(param).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Object>> pauseSection(Section section) {
        if (section == null) return null;

        Map<String, Object> param = new HashMap<>();
        param.put("sectionSeq", section.sectionSeq);
        param.put("content", section.content);
        QuranArticle article = QuranManager.Companion.getInstance().findArticleBySection(section);
        param.put("articleName", article == null ? "" : article.articleName);
        long totalTime = QuranPlayer.Companion.getInstance().totalTime();
        // Remaining time is the total minus the current position, so total 300 and current 120
        // give a countdown of 180. At or past the end it is 0 or less, and no request is sent.
        long remainTime = totalTime - QuranPlayer.Companion.getInstance().currentTime();
        if (remainTime <= 0) return null;
        param.put("duration", totalTime);
        param.put("countdown", remainTime);
        Logger.debug("pauseSection:" + param);

        return getQuranApi().suspendSection(param).compose(RxSchedulers.applySchedulers());
    }

    /**
     * Uses the server's playingSection rather than the local player. Remaining time is its countdown,
     * as play and pause send it. With no info or no playingSection it is 0, so the method returns null.
     */
    public static Observable<HttpResponse<Object>> resumeSection(Section section) {
        if (section == null) return null;

        Map<String, Object> param = new HashMap<>();
        param.put("sectionSeq", section.sectionSeq);
        param.put("content", section.content);
        QuranArticle article = QuranManager.Companion.getInstance().findArticleBySection(section);
        param.put("articleName", article == null ? "" : article.articleName);

        QuranInfo info = QuranManager.Companion.getInstance().getQuranInfo();
        long totalTime = info == null || info.playingSection == null ? 0 : info.playingSection.duration;
        long remainTime = info == null || info.playingSection == null ? 0 : info.playingSection.countdown;
        if (remainTime <= 0) return null;
        param.put("duration", totalTime);
        param.put("countdown", remainTime);
        return getQuranApi().resumeSection(param).compose(RxSchedulers.applySchedulers());
    }

    /**
     * searchText goes out unchanged as the "key" field; null or empty text is not filtered here.
     */
    public static Observable<HttpResponse<List<QuranArticle>>> searchArticles(String searchText) {
        Map<String, Object> param = new HashMap<>();
        param.put("key", searchText);
        return getQuranApi().searchArticles(param).compose(RxSchedulers.applySchedulers());
    }
}
