/*
 * Wraps the PK endpoints of one Retrofit service. Each public method packs its arguments into a
 * map body, posts it and applies the app's schedulers. Manager builds the service from the
 * configured base URL, and api() fetches it on every call. Callers subscribe to the returned
 * Observable to send the request.
 */
package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.GameInfoWrapper;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.utils.RxSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The PK calls (the square's list, launching, taking and leaving a seat, starting, gifts for a camp), answered on the main thread. */
public class PKRequests {

    /**
     * Every endpoint takes a map body, so the field names are set in the calls below rather than
     * in this interface.
     */
    interface Api {
        @POST("pk/list")
        Observable<HttpResponse<GameInfoWrapper>> pklist(@Body Map<String, Object> body);

        @POST("pk/gifts")
        Observable<HttpResponse<List<Gift>>> gifts(@Body Map<String, Object> body);

        @POST("pk/launch")
        Observable<HttpResponse<GameInfo>> launch(@Body Map<String, Object> body);

        @POST("pk/accept")
        Observable<HttpResponse<GameInfo>> accept(@Body Map<String, Object> body);

        @POST("pk/gift/send")
        Observable<HttpResponse<GameInfo>> sendGift(@Body Map<String, Object> body);

        @POST("pk/start")
        Observable<HttpResponse<GameInfo>> start(@Body Map<String, Object> body);

        @POST("pk/leave")
        Observable<HttpResponse<GameInfo>> leave(@Body Map<String, Object> body);


    }

    static final class Manager extends BaseRetrofitManager<Api> {
        /**
         * Created when Manager is first used, under the JVM's class initialization.
         */
        static final Manager INSTANCE = new Manager();

        Manager() {
            // Adds a trailing slash when it is missing, because Retrofit requires base URLs to end
            // with one.
            super(AppConfig2.ServerConfig.baseUrl.endsWith("/") ? AppConfig2.ServerConfig.baseUrl : AppConfig2.ServerConfig.baseUrl + "/");
        }
    }

    /**
     * Takes keys and values in turn: body("page", 1, "pageSize", 20) gives {page=1, pageSize=20};
     * keys must be Strings, and a repeated key keeps its last value.
     */
    private static Map<String, Object> body(Object... kv) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        return body;
    }

    private static Api api() {
        return Manager.INSTANCE.getApiService();
    }

    public static Observable<HttpResponse<GameInfoWrapper>> pklist(int page, int size) {
        return api().pklist(body("page", page, "pageSize", size)).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<List<Gift>>> gifts() {
        // Posts an empty body.
        return api().gifts(body()).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<GameInfo>> launch(int type, long giftId, int minutes) {
        return api().launch(body("type", type, "giftId", giftId, "minutes", minutes)).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<GameInfo>> accept(long gameId, int campCode, int seat) {
        // PKManager passes 0 for campCode and seat from the chat row.
        return api().accept(body("gameId", gameId, "campCode", campCode, "seat", seat)).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<GameInfo>> sendGift(long gameId, long uid, long giftId) {
        // PKManager sends giftId 0 for the unlimited-gift event.
        return api().sendGift(body("gameId", gameId, "uid", uid, "giftId", giftId)).compose(RxSchedulers.applySchedulers());
    }

    /** Starts a PK that is waiting for players (the room's owner, with a player in each camp). */
    public static Observable<HttpResponse<GameInfo>> playPkV2(long gameId) {
        return api().start(body("gameId", gameId)).compose(RxSchedulers.applySchedulers());
    }

    /** Takes a player (the caller, or any by the room's owner) off a seat of a PK that is waiting for players. */
    public static Observable<HttpResponse<GameInfo>> playLeaveV2(long gameId, long uid) {
        return api().leave(body("gameId", gameId, "uid", uid)).compose(RxSchedulers.applySchedulers());
    }


}
