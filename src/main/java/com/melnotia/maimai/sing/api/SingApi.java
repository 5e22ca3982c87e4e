/*
 * Builds the singing room's requests on one SingApiService, created on first use from the server's
 * base URL, and applies the shared schedulers to each request. Track operations send a map holding
 * just trackId, a song request sends songId, and uploadSong sends the song's fields together in
 * one map.
 */
package com.melnotia.maimai.sing.api;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.sing.bean.Jukebox;
import com.melnotia.maimai.sing.bean.SingCountryData;
import com.melnotia.maimai.sing.bean.SingSong;
import com.melnotia.maimai.sing.bean.SongLyrics;
import com.melnotia.maimai.sing.bean.UploadMusicConfig;
import com.melnotia.maimai.sing.net.SingApiService;
import com.melnotia.maimai.utils.RxSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/** The singing room's requests over {@link SingApiService}; the room is the caller's current one. */
public final class SingApi {

    /**
     * Holds the single manager, which api() creates under that method's lock.
     */
    private static final class Manager extends BaseRetrofitManager<SingApiService> {
        private static Manager instance;

        Manager(String baseUrl) {
            super(baseUrl);
        }
    }

    private SingApi() {
    }

    /**
     * Synchronized so that concurrent first calls build only one manager. The base URL is read
     * only on the first call, with a slash added when missing, so "api" becomes "api/". Later
     * changes to the configured URL are not seen.
     */
    private static synchronized SingApiService api() {
        if (Manager.instance == null) {
            String host = AppConfig2.ServerConfig.baseUrl;
            Manager.instance = new Manager(host.endsWith("/") ? host : host + "/");
        }
        return Manager.instance.getApiService();
    }

    /**
     * Returns a mutable HashMap so that callers such as uploadSong can add more keys.
     */
    private static Map<String, Object> body(String key, Object value) {
        Map<String, Object> body = new HashMap<>();
        body.put(key, value);
        return body;
    }

    public static Observable<HttpResponse<List<SingSong>>> searchSong(int page, int pageSize, String word) {
        return api().searchSong(page, pageSize, word).compose(RxSchedulers.applySchedulers());
    }

    /** The countries, and the songs of countryCode's page. */
    public static Observable<HttpResponse<SingCountryData>> getSingCountry(int page, int pageSize, String countryCode) {
        return api().getSongList(page, pageSize, countryCode).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<SingCountryData>> getCountrySongs(int page, int pageSize, String countryCode) {
        // Sends the same request as getSingCountry: both call getSongList with the same arguments.
        return getSingCountry(page, pageSize, countryCode);
    }

    public static Observable<HttpResponse<Jukebox>> getSingInfo() {
        return api().getSingInfo().compose(RxSchedulers.applySchedulers());
    }

    /** Queues songId for the caller. */
    public static Observable<HttpResponse<Jukebox>> sing(long songId) {
        return api().singSong(body("songId", songId)).compose(RxSchedulers.applySchedulers());
    }

    /**
     * Like cut, deleteSong, startSong, play and suspend, this names the track by trackId and is
     * answered with the whole jukebox.
     */
    public static Observable<HttpResponse<Jukebox>> setTop(long trackId) {
        return api().topSong(body("trackId", trackId)).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Jukebox>> cut(long trackId) {
        return api().cutSong(body("trackId", trackId)).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Jukebox>> deleteSong(long trackId) {
        return api().deleteSong(body("trackId", trackId)).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Jukebox>> startSong(long trackId) {
        return api().startSong(body("trackId", trackId)).compose(RxSchedulers.applySchedulers());
    }

    /** Resumes the paused track. */
    public static Observable<HttpResponse<Jukebox>> play(long trackId) {
        return api().playSong(body("trackId", trackId)).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<Jukebox>> suspend(long trackId) {
        return api().suspendSong(body("trackId", trackId)).compose(RxSchedulers.applySchedulers());
    }

    /**
     * Lyrics are requested by songId, not trackId.
     */
    public static Observable<HttpResponse<SongLyrics>> getLyrics(long songId) {
        return api().getSongLyrics(songId).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<UploadMusicConfig>> getUploadMusicConfig() {
        return api().getUploadMusicConfig().compose(RxSchedulers.applySchedulers());
    }

    /** Registers a song whose file is already uploaded to songUrl. */
    public static Observable<HttpResponse<Object>> uploadSong(String songName, String songAuthor, String songUrl,
                                                              long songSize, int songDuration, String countryCode) {
        // The map starts with songName from body() and gains five more fields, so all six go in
        // one request.
        Map<String, Object> body = body("songName", songName);
        body.put("songAuthor", songAuthor);
        body.put("songUrl", songUrl);
        body.put("songSize", songSize);
        body.put("songDuration", songDuration);
        body.put("countryCode", countryCode);
        return api().uploadMusic(body).compose(RxSchedulers.applySchedulers());
    }
}
