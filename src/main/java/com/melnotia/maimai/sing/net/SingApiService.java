/*
 * Declares the public Retrofit endpoints for a song catalogue, a room's singing queue and
 * playback, lyrics, and music upload. Each method returns an RxJava Observable of the server's
 * HttpResponse wrapper, and the request runs only when it is subscribed. Every queue and playback
 * call under /room/singing, plus getSingInfo, returns a Jukebox, so a caller can replace its local
 * state with whatever any of them returns. Body maps are built by callers, and the converter
 * serialises their keys and values unchanged.
 */
package com.melnotia.maimai.sing.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.sing.bean.Jukebox;
import com.melnotia.maimai.sing.bean.SingCountryData;
import com.melnotia.maimai.sing.bean.SingSong;
import com.melnotia.maimai.sing.bean.SongLyrics;
import com.melnotia.maimai.sing.bean.UploadMusicConfig;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SingApiService {

    /**
     * page and pageSize are sent as given, with no bounds check here; Retrofit leaves out a query
     * parameter whose value is null, so a null countryCode sends no country filter.
     */
    @GET("/room/ktvsong/getList")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<SingCountryData>> getSongList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("countryCode") String countryCode);

    /**
     * Unlike getSongList, results come back as a plain list with no wrapper type around them.
     */
    @GET("/room/ktvsong/search")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<SingSong>>> searchSong(@Query("page") int page, @Query("pageSize") int pageSize, @Query("word") String word);

    /**
     * A read with no arguments that returns the same Jukebox type as the mutating calls below.
     */
    @GET("/room/singing/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Jukebox>> getSingInfo();

    /**
     * This call and the six that follow post a map and return the updated Jukebox.
     */
    @POST("/room/singing/song")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Jukebox>> singSong(@Body Map<String, Object> body);

    @POST("/room/singing/top")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Jukebox>> topSong(@Body Map<String, Object> body);

    @POST("/room/singing/cut")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Jukebox>> cutSong(@Body Map<String, Object> body);

    @POST("/room/singing/delete")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Jukebox>> deleteSong(@Body Map<String, Object> body);

    @POST("/room/singing/start")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Jukebox>> startSong(@Body Map<String, Object> body);

    @POST("/room/singing/play")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Jukebox>> playSong(@Body Map<String, Object> body);

    @POST("/room/singing/suspend")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Jukebox>> suspendSong(@Body Map<String, Object> body);

    /**
     * songId is sent as a query parameter; the lyrics come back as a SongLyrics object.
     */
    @GET("/room/singing/lyrics")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<SongLyrics>> getSongLyrics(@Query("songId") long songId);

    /**
     * Returns a typed UploadMusicConfig and takes no arguments.
     */
    @GET("/user/upload/music/getConfig")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<UploadMusicConfig>> getUploadMusicConfig();

    /**
     * The payload is typed Object, so callers can check only the wrapper, with no typed result.
     */
    @POST("/user/upload/music/upload")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> uploadMusic(@Body Map<String, Object> body);
}
