/*
 * Wraps the Ludo endpoints of LudoApiService so every caller gets an Observable already passed
 * through RxSchedulers.applySchedulers. All calls share one lazily built Manager, which supplies
 * the service. The write calls send a map body that holds the current room id plus at most one
 * action-specific value. getInfo instead passes the room id and a source as separate arguments.
 */
package com.melnotia.maimai.ludo.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.ludo.bean.LudoHotInfo;
import com.melnotia.maimai.ludo.bean.LudoInfo;
import com.melnotia.maimai.ludo.bean.LudoRankInfo;
import com.melnotia.maimai.ludo.bean.LudoStarInfo;
import com.melnotia.maimai.ludo.net.LudoApiService;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/** The Ludo game's calls on /activity/game/ludo/*, for the room the user is in, on the main thread. */
public final class LudoApi {
    /**
     * Built on the first api() call and reused after that, so a later change to BASE_URL is never
     * picked up.
     */
    private static Manager manager;

    private LudoApi() {
    }

    static final class Manager extends BaseRetrofitManager<LudoApiService> {
        Manager(String url) {
            super(url);
        }
    }

    /**
     * Synchronized so two threads making the first call at the same time cannot both build a
     * Manager. Retrofit needs a base URL ending in "/", so "a/b" becomes "a/b/" while "a/b/" is
     * kept as it is.
     */
    private static synchronized LudoApiService api() {
        if (manager == null) {
            String url = AppConfig2.ServerConfig.BASE_URL;
            manager = new Manager(url.endsWith("/") ? url : url + "/");
        }
        return manager.getApiService();
    }

    /**
     * Returns a new mutable map on each call so each caller can add its own field. The room id is
     * read at call time, not cached.
     */
    private static Map<String, Object> room() {
        Map<String, Object> body = new HashMap<>();
        body.put("roomId", RoomManager.getRoomId());
        return body;
    }

    /**
     * Applies the shared transformer so each endpoint below does not repeat it.
     */
    private static <T> Observable<T> main(Observable<T> call) {
        return call.compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<LudoInfo>> getInfo(int source) {
        return main(api().getLudoInfo(RoomManager.getRoomId(), source));
    }

    /** Opens a table at the entry of gold. */
    public static Observable<HttpResponse<LudoInfo>> createLudo(int amount) {
        // Sends a body such as {roomId: current room, amount: 100}.
        Map<String, Object> body = room();
        body.put("amount", amount);
        return main(api().createLudo(body));
    }

    public static Observable<HttpResponse<LudoInfo>> joinLudo(int camp) {
        Map<String, Object> body = room();
        body.put("camp", camp);
        return main(api().joinLudo(body));
    }

    public static Observable<HttpResponse<LudoInfo>> startLudo() {
        return main(api().startLudo(room()));
    }

    /**
     * The kicked user's id goes under "uid", next to the room's "roomId".
     */
    public static Observable<HttpResponse<LudoInfo>> kickLudo(long uid) {
        Map<String, Object> body = room();
        body.put("uid", uid);
        return main(api().kickLudo(body));
    }

    public static Observable<HttpResponse<LudoInfo>> closeLudo() {
        return main(api().closeLudo(room()));
    }

    public static Observable<HttpResponse<LudoInfo>> exitLudo() {
        return main(api().exitLudo(room()));
    }

    public static Observable<HttpResponse<LudoHotInfo>> getHotGames() {
        return main(api().ludoHotInfo());
    }

    public static Observable<HttpResponse<LudoRankInfo>> getRankList() {
        return main(api().ludoDailyInfo());
    }

    public static Observable<HttpResponse<LudoStarInfo>> getDailyStars() {
        return main(api().ludoStarInfo());
    }
}
