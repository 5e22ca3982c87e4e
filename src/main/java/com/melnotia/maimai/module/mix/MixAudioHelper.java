/*
 * Singleton that keeps the room's music list, the current song and a play state, and drives
 * MixPlayer to start, pause, resume and stop mixing. The list is loaded from the server and
 * changed there through MaiMaiAgent. Each successful add or delete reloads the list and posts a
 * RefreshEvent on the event bus. The next song is chosen by the mode from MixPlayMode, and entries
 * whose local file is missing are skipped. The instance registers itself with OpenCallManager when
 * it is built; a finish reported there advances to the next song, and every reported state is
 * reposted as a StateChangeEvent.
 */
package com.melnotia.maimai.module.mix;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.IChatRoomCallback;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpCallback;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chatroom.event.ChatRoomEvent;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.preference.bean.MixPlayMode;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.callback.IResultCallback;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import io.agora.openacall.OpenCallManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * @Description 混音播放器，管理房间播放音乐的播放、暂停、停止操作，
 * 会维护房间播放音乐的列表、当前音乐、当前状态
 */

public class MixAudioHelper implements IChatRoomCallback {

    /**
     * This cap serves two roles: it is the size passed to getMyMusicList, and it is the limit
     * addMusic checks against the local list. For example, a local list of 100 entries rejects any
     * further add before a request is sent.
     */
    public static final int MAX_MUSIC_COUNT = 100;

    private static String TAG = "MixAudioHelper";
    // 音乐列表
    private List<Music> musicList = Collections.synchronizedList(new ArrayList<>());
    // 当前歌曲
    private Music currentMusic;
    // 当前状态
    private MixAudioState state = MixAudioState.noPlay;
    // 回调
    private MyMusicListCallBack callBack;
    // 实例对象
    private static MixAudioHelper instance;

    /**
     * Only getInstance calls this. init registers the new instance as a room callback, so room
     * callbacks start with the first getInstance call.
     */
    private MixAudioHelper() {
        init();
    }

    /**
     * The static synchronized method already holds the class lock, and the inner block takes the
     * same lock again (locks are reentrant). Together they build at most one instance, lazily on
     * the first call.
     */
    public static synchronized MixAudioHelper getInstance() {
        if (MixAudioHelper.instance == null) {
            synchronized (MixAudioHelper.class) {
                if (MixAudioHelper.instance == null) {
                    MixAudioHelper.instance = new MixAudioHelper();
                }
            }
        }
        return MixAudioHelper.instance;
    }

    /**
     * 初始化
     */
    private void init() {
        // 注册房间监听
        registerChatRoomCallback();
    }

    /**
     * 注册房间监听
     */
    private void registerChatRoomCallback() {
        OpenCallManager.getInstance().registerChatRoom(this);
    }

    /**
     * 解注册房间监听
     */
    public void unregisterChatRoomCallback() {
        // init runs only in the constructor, so after this call nothing in this class registers
        // the singleton again.
        OpenCallManager.getInstance().unRegisterChatRoom(this);
    }

    /**
     * 获取当前状态
     *
     * @return true：播放，false：非播放状态
     */
    public Boolean isPlaying() {
        // True only for playing. pause, stop, noPlay and finish all count as not playing, and
        // togglePlayPause relies on that.
        return state == MixAudioState.playing;
    }

    /**
     * 获取播放列表
     *
     * @return 音乐列表
     */
    public List<Music> getMusicList() {
        // Returns the live synchronized list, not a copy. Callers see later reloads, and as with
        // any Collections.synchronizedList, they must hold its lock while iterating.
        return musicList;
    }

    /**
     * 获取当前播放音乐
     *
     * @return 当前播放音乐
     */
    public Music getCurrentMusic() {
        // Null before any song has played and after a stop with reset.
        return currentMusic;
    }

    /**
     * 获取当前播放状态
     *
     * @return noPlay --> 未播放
     * playing --> 播放
     * pause --> 暂停
     * stop --> 停止
     * finish --> 完成
     */
    public MixAudioState getState() {
        return state;
    }

    /**
     * 从服务器加载音乐列表
     */
    public void loadMyMusicList() {

        // Without a network it only shows a toast; the list and callBack are left untouched.
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.no_network);
            return;
        }
        MaiMaiAgent.getMyMusicList(1, MAX_MUSIC_COUNT).subscribe(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                handleMusicList((HttpResponse<List<Music>>) o);
            }

            @Override
            public void onFailure(BaseException e) {
                // A failed request is only logged: the old list stays, and onMusicListEmpty is not
                // called.
                Logger.getLogger(TAG).info("getMyMusicList error");
            }

            public void handleMusicList(HttpResponse<List<Music>> response) {

                // A reply needs both a 200 code and non-null data to replace the list; otherwise
                // the previous contents are kept.
                if (response.code == HttpURLConnection.HTTP_OK && response.data != null) {
                    Logger.getLogger(TAG).info("getMyMusicList success");
                    // Clearing first makes the server copy replace the local list rather than
                    // extend it. This also drops any entry that addMusic appended locally.
                    musicList.clear();
                    musicList.addAll(response.data);
                    // The single registered callBack hears only of a successful sync, never of
                    // failures.
                    if (callBack != null) {
                        callBack.onSyncSuccess();
                    }
                    // An empty reply still counts as a success, so the callback fires first and
                    // MixCommander is then told the list is empty.
                    if (musicList.size() <= 0) {
                        // 音乐列表为空
                        MixCommander.onMusicListEmpty();
                    }
                } else {
                    Logger.getLogger(TAG).info("getMyMusicList empty");
                    // On a non-200 or null-data reply, the empty notice fires only if the kept
                    // list was already empty.
                    if (musicList.size() <= 0) {
                        // 音乐列表为空
                        MixCommander.onMusicListEmpty();
                    }
                }
            }
        });
    }

    /**
     * 删除音乐
     *
     * @param music 要删除的音乐
     */
    public void deleteMusic(final Music music) {
        // Null music, no network, and music not in the local list all return early; only the
        // network case shows a toast.
        if (music == null) {
            return;
        }
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.no_network);
            return;
        }
        // indexOf compares with equals, so a different Music object equal to a listed one still
        // passes this check.
        if (musicList.indexOf(music) < 0) {
            return;
        }

        // Deletes by the one id from getMySongId, wrapped in a one-element array.
        MaiMaiAgent.deleteMusic(new int[]{music.getMySongId()})
            .subscribe(new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleDeleteResult((HttpResponse<String>) o);
                }

                @Override
                public void onFailure(BaseException e) {
                    // Shows the exception's message, or a generic string when it has none.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        ToastUtils.show(e.getMessage());
                    } else {
                        ToastUtils.show(R.string.something_is_wrong);
                    }
                }

                public void handleDeleteResult(HttpResponse<String> response) {

                    // On a 200 reply, the entry is dropped locally and MixCommander is told of it.
                    // The list is then reloaded from the server, and a RefreshEvent is posted for
                    // subscribers.
                    if (response.code == HttpURLConnection.HTTP_OK) {
                        ToastUtils.show(R.string.succeed);
                        musicList.remove(music);
                        MixCommander.getInstance().onMusicDeleted(music);
                        loadMyMusicList();
                        EventBusHelper.post(new RefreshEvent());
                    } else {
                        // Other codes leave the local list unchanged and toast the server's
                        // message, if there is one.
                        if (!TextUtils.isEmpty(response.message)) {
                            ToastUtils.show(response.message);
                        }
                    }
                }
            });
    }

    /**
     * 添加音乐
     *
     * @param music    音乐
     * @param callback 回调
     */
    public void addMusic(final Music music, final IResultCallback callback) {
        // Null music returns without calling callback, unlike the other early exits, which all
        // report onFailure.
        if (music == null) {
            return;
        }

        Logger.getLogger(TAG).info("addAudio begin.");
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.no_network);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // The cap is checked against the local list size, so a list already holding 100 entries
        // fails here without a request.
        if (musicList.size() >= MAX_MUSIC_COUNT) {
            ToastUtils.show(R.string.music_limit_top);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        MaiMaiAgent.addMusic(music)
            .subscribe(new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleAddResult((HttpResponse<String>) o);
                }

                @Override
                public void onFailure(BaseException e) {
                    // On either branch the failure is toasted and logged, then reported through
                    // callback.
                    if (TextUtils.isEmpty(e.getMessage())) {
                        ToastUtils.show(R.string.something_is_wrong_please_contact);
                        Logger.warn("==addMusic==e:%s", e);
                    } else {
                        ToastUtils.show(e.getMessage());
                        Logger.warn("==addMusic==e:%s", e.getMessage());
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                    Logger.warn("addAudio onError(%s).", music.getSongName());
                }

                public void handleAddResult(HttpResponse<String> response) {

                    // Only a code-200 reply gets here (ResponseCallback sends the rest to
                    // onFailure). The music is appended, and the reload that follows replaces the
                    // list with the server copy.
                    musicList.add(music);
                    loadMyMusicList();
                    EventBusHelper.post(new RefreshEvent());
                    // callback.onSuccess runs once loadMyMusicList has returned; the reload's own
                    // result arrives later through its HttpCallback.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    Logger.getLogger(TAG).info("addAudio onSuccess(%s).", music.getSongName());
                }
            });
    }

    /**
     * 播放指定音乐
     *
     * @param music 音乐
     */
    public void playMusic(final Music music) {
        // music must not be null, because its path is read in this first log line.
        Logger.getLogger(TAG).info("startMix (mixBen) " + music.getSongPath());
        // Without a network nothing changes: currentMusic and state stay as they were.
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.no_network);
            Logger.getLogger(TAG).info("startMix return no network");

            return;
        }
        // Any playing or paused song is stopped first, with currentMusic kept, before switching.
        // The states stop, noPlay and finish skip this step.
        if (state == MixAudioState.playing || state == MixAudioState.pause) {
            stopMix(false);
        }

        // currentMusic and state are set before the file check. So when the file is missing, this
        // music is still current and state is playing, which lets playNext advance from this
        // entry's index.
        currentMusic = music;
        state = MixAudioState.playing;
        boolean fileExist = true;
        // playNext only picks a music that passed isFileExist. The fallback below therefore
        // usually re-enters playMusic with a file that exists.
        if (!isFileExist(music)) {
            Logger.getLogger(TAG).warn("Music file is not exist");
            ToastUtils.show(R.string.something_is_wrong);
            fileExist = false;
        }
        // If isFileExist rejects the music, another entry is chosen instead of playing this one.
        if (!fileExist) {
            //当前音乐播放失败,换下一首音乐
            playNext();
        } else {
            // MixCommander is told of the start before MixPlayer begins playback.
            MixCommander.onMusicStart(music);
            MixPlayer.getInstance().start(music);
        }
    }

    /**
     * 开始播放，播放当前播放的音乐
     */
    public void startMix() {
        Logger.getLogger(TAG).info("startMix (void) ");
        // With no current music, indexOf(null) gives -1, so the list, single and random modes pick
        // index 0. Otherwise the current song restarts from the beginning through playMusic rather
        // than resuming.
        if (currentMusic == null) {
            playNext();
        } else {
            playMusic(currentMusic);
        }
    }

    /**
     * 重置混音
     */
    public void resetMix() {
        // This also forgets currentMusic, so a later startMix picks a song through playNext.
        stopMix(true);
    }

    /**
     * 停止混音
     *
     * @param reSet true：重置
     */
    public void stopMix(boolean reSet) {
        // When already stopped, no player call is made, but a reset still clears currentMusic.
        if (state == MixAudioState.stop) {
            if (reSet) {
                currentMusic = null;
            }
            return;
        }
        Logger.getLogger(TAG).info("stopMix -- reSet: " + reSet);
        // Any other state, including noPlay and finish, moves to stop, and MixPlayer.stop is
        // called.
        state = MixAudioState.stop;
        if (reSet) {
            currentMusic = null;
        }
        MixPlayer.getInstance().stop();
    }

    /**
     * 暂停
     */
    public void pauseMix() {
        Logger.getLogger(TAG).info("pauseMix -- ");
        // There is no state check: the state becomes pause whatever it was before.
        state = MixAudioState.pause;
        MixPlayer.getInstance().pause();
    }

    /**
     * 恢复
     */
    public void resumeMix() {
        Logger.getLogger(TAG).info("resumeMix -- ");
        // This likewise sets playing unconditionally. togglePlayPause calls it from every
        // non-playing state, including stop.
        state = MixAudioState.playing;
        MixPlayer.getInstance().resume();
    }

    /**
     * 播放下一首
     */
    public void playNext() {
        // unmodifiableList returns a read-only view of the live list, not a snapshot, so a reload
        // during this method changes what it reads.
        List<Music> musics = Collections.unmodifiableList(musicList);
        Logger.getLogger(TAG).info("playNextMix -- ");

        // An empty list returns without touching state or currentMusic.
        if (musics.size() <= 0) {
            Logger.getLogger(TAG).warn("have no musics");
            return;
        } else {
            //当前size==0说明文件都不存在了
            if (countExistingFiles(musics) == 0) {
                Logger.getLogger(TAG).warn("playNextMix size==0 return");
                // When no entry has a local file, playback stops and currentMusic is cleared. The
                // skip loop below relies on at least one file existing in order to end.
                stopMix(true);
                return;
            }
        }

        // This is -1 when currentMusic is null or no longer in the list; modes 1, 2 and 3 map that
        // to index 0.
        int currentIndex = musics.indexOf(currentMusic);

        // Mode values as logged below: 1 is list, 2 is random, 3 is single.
        int playMode = MixPlayMode.getMode();
        int playIndex;
        switch (playMode) {
            case 1:
                Logger.getLogger(TAG).warn("playMix mode list");
                // Example: with 3 songs and current index 2, the index becomes 3, which wraps to
                // 0.
                if (currentIndex < 0 || currentIndex >= musics.size()) {
                    currentIndex = 0;
                } else {
                    currentIndex = currentIndex + 1;
                    if (currentIndex >= musics.size()) {
                        currentIndex = 0;
                    }
                }
                playIndex = currentIndex;
                break;
            case 3:
                Logger.getLogger(TAG).warn("playMix mode single");
                // Single mode replays the current index.
                if (currentIndex < 0 || currentIndex >= musics.size()) {
                    currentIndex = 0;
                }
                playIndex = currentIndex;
                break;
            case 2:
                Logger.getLogger(TAG).warn("playMix mode random");
                if (currentIndex < 0 || currentIndex >= musics.size()) {
                    currentIndex = 0;
                } else {
                    // It draws until the index differs from the current one. With a single song
                    // the loop is skipped, and that song repeats.
                    int random = currentIndex;
                    if (musics.size() > 1) {
                        while (true) {
                            random = new Random().nextInt(musics.size());
                            if (random != currentIndex) {
                                break;
                            }
                        }
                    }
                    currentIndex = random;
                }
                playIndex = currentIndex;
                break;
            default:
                // Any other mode keeps currentIndex unchanged.
                playIndex = currentIndex;
                break;
        }

        Music music = musics.get(playIndex);
        // From the chosen index, it steps forward with wrap-around until it finds a file that
        // exists. For example, with 3 songs, if index 2 is missing it moves to 0.
        while (!isFileExist(music)) {
            playIndex++;
            if (playIndex >= musics.size()) {
                playIndex = 0;
            }
            music = musics.get(playIndex);
        }
        Logger.getLogger(TAG).warn("playNextMix -- " + music.getSongPath());

        // This moves state to stop, so playMusic does not stop again before replacing
        // currentMusic.
        stopMix(false);
        playMusic(music);

        // The ChatRoomEvent is posted after playMusic returns.
        EventBusHelper.post(new ChatRoomEvent());
    }

    @Override
    public void onMixAudioStateChange(MixAudioState mixAudioState) {
        // Only finish advances, and not in rooms whose eType is 20 or 21. The incoming state is
        // never stored in the state field.
        if (mixAudioState == MixAudioState.finish) {
            if (RoomManager.getRoomInfo().eType != 20
                    && RoomManager.getRoomInfo().eType != 21) {
                Logger.getLogger(TAG).warn("onMixAudioStateChange playNextMix");
                playNext();
            }
        }
        // This is posted for every state, after playNext, so on finish the subscribers hear of it
        // once the next song has been started.
        EventBusHelper.post(new StateChangeEvent(mixAudioState));
    }

    @Override
    public void onUserSpeaking(List<String> list) {

    }

    /**
     * 播放／暂停音乐
     */
    public void togglePlayPause() {
        // Every state other than playing resumes, including noPlay and stop.
        if (isPlaying()) {
            pauseMix();
        } else {
            resumeMix();
        }
    }

    /**
     * 判断是不是音乐列表的第一个音乐
     *
     * @param path songPath
     * @return true：列表第一个音乐，false：不是列表第一个音乐
     */
    public boolean isFirstSongPath(String path) {
        List<Music> musics = Collections.unmodifiableList(musicList);
        if (TextUtils.isEmpty(path) || musics == null) {
            return false;
        }
        // The loop returns on its first pass, so only the first entry's songPath is compared. An
        // empty path or an empty list gives false.
        for (Music music : musics) {
            if (TextUtils.equals(music.getSongPath(), path)) {
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * 判断指定的音乐文件是否存在
     *
     * @param music 音乐
     * @return true：存在
     */
    public boolean isFileExist(Music music) {
        // A null music counts as missing.
        if (music == null) {
            return false;
        }
        boolean isFileExist = true;
        String filePath = MixFileUtils.getFilePath(music);
        // The file is checked only when StringUtils reports the path as non-empty; otherwise the
        // method returns true and treats the music as present.
        if (!StringUtils.isEmpty((CharSequence) filePath)) {
            isFileExist = FileUtils.isFileExists(filePath);
        }

        // Only missing files are logged, so countExistingFiles logs once for each missing entry.
        if (!isFileExist) {
            Logger.getLogger(TAG).info("isFileExist " + music.getSongPath() + "--isFileExist--" + isFileExist);
        }
        return isFileExist;
    }

    /**
     * 获取存在的文件数目
     *
     * @param musics 音乐
     * @return 存在文件的数目
     */
    public int countExistingFiles(List<Music> musics) {
        // It counts the entries that pass isFileExist; playNext treats 0 on a non-empty list as
        // having no playable song.
        if (musics == null || musics.size() == 0) {
            return 0;
        }
        int count = 0;
        for (Music music : musics) {
            if (isFileExist(music)) {
                count++;
            }
        }
        Logger.getLogger(TAG).info("getMusicListExistFileSize -- " + count);
        return count;
    }

    /**
     * 获取回调对象
     *
     * @return 回调
     */
    public MyMusicListCallBack getCallBack() {
        return callBack;
    }

    /**
     * 设置回调
     *
     * @param callBack 回调
     */
    public void setCallBack(MyMusicListCallBack callBack) {
        // A single listener is held: each call replaces the previous one, and null turns
        // notifications off.
        this.callBack = callBack;
    }

    /**
     * 音乐列表回调
     */
    public interface MyMusicListCallBack {
        /**
         * Called after a successful list load, before any empty-list notice.
         */
        void onSyncSuccess();
    }

    /**
     * 封装歌曲的结构
     */
    public static class SongHolder {
        public Music song;

        public SongHolder(Music song) {
            this.song = song;
        }
    }

    /**
     * Pairs a Music with start and end indexes; the indexes are package-private, so only code in
     * this package can read them.
     */
    public static class MusicPosition {
        public Music music;
        int startIndex;
        int endIndex;

        public MusicPosition(Music music, int start, int end) {
            this.music = music;
            startIndex = start;
            endIndex = end;
        }
    }


    /**
     * Posted by onMixAudioStateChange for every state reported by the room callback.
     */
    public static class StateChangeEvent {
        public MixAudioState state;

        public StateChangeEvent(MixAudioState state) {
            this.state = state;
        }
    }

    /**
     * Empty marker posted after a successful add or delete.
     */
    public static class RefreshEvent {
    }

}
