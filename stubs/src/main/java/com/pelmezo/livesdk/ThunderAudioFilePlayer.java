// Stand-in for the Thunder live SDK's audio file player (com.pelmezo.livesdk): it keeps the opened file's length
// (from the platform's metadata reader) and the play position by the clock, and reports playing, pausing,
// resuming, the end and a failed open to its callback, as the SDK does; it plays no sound.
package com.pelmezo.livesdk;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.SystemClock;

public class ThunderAudioFilePlayer {

    public static final int EVENT_PLAY = 1;
    public static final int EVENT_PAUSE = 2;
    public static final int EVENT_RESUME = 3;
    public static final int EVENT_STOP = 4;
    public static final int EVENT_END = 5;
    public static final int EVENT_ERROR = 6;

    public interface IThunderAudioFilePlayerCallback {
        /** event is one of the EVENT_ constants; errorCode is set with EVENT_ERROR. */
        void onAudioFileStateChange(int event, int errorCode);
    }

    private final Handler handler;
    private IThunderAudioFilePlayerCallback callback;
    private String path;
    private long totalMs;
    private long positionMs;
    private long playingSince = -1;
    private int volume = 100;
    private boolean publish = true;
    private final Runnable end = () -> {
        positionMs = totalMs;
        playingSince = -1;
        report(EVENT_END, 0);
    };

    ThunderAudioFilePlayer(Handler handler) {
        this.handler = handler;
    }

    public void setPlayerNotify(IThunderAudioFilePlayerCallback callback) {
        this.callback = callback;
    }

    public boolean open(String path) {
        stop();
        this.path = path;
        totalMs = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            totalMs = duration == null ? 0 : Long.parseLong(duration);
            retriever.release();
        } catch (RuntimeException | java.io.IOException e) {
            this.path = null;
            report(EVENT_ERROR, -1);
            return false;
        }
        return true;
    }

    public void close() {
        stop();
        path = null;
    }

    public void play() {
        if (path == null) {
            return;
        }
        positionMs = 0;
        start(EVENT_PLAY);
    }

    public void stop() {
        if (path != null && (playingSince >= 0 || positionMs > 0)) {
            handler.removeCallbacks(end);
            playingSince = -1;
            positionMs = 0;
            report(EVENT_STOP, 0);
        }
    }

    public void pause() {
        if (playingSince >= 0) {
            positionMs = getCurrentPlayTimeMS();
            playingSince = -1;
            handler.removeCallbacks(end);
            report(EVENT_PAUSE, 0);
        }
    }

    public void resume() {
        if (path != null && playingSince < 0) {
            start(EVENT_RESUME);
        }
    }

    public void seek(long ms) {
        boolean playing = playingSince >= 0;
        positionMs = Math.max(0, Math.min(ms, totalMs));
        if (playing) {
            handler.removeCallbacks(end);
            start(0);
        }
    }

    public long getTotalPlayTimeMS() {
        return totalMs;
    }

    public long getCurrentPlayTimeMS() {
        if (playingSince < 0) {
            return positionMs;
        }
        return Math.min(totalMs, positionMs + SystemClock.uptimeMillis() - playingSince);
    }

    public void setPlayVolume(int volume) {
        this.volume = volume;
    }

    public void enablePublish(boolean enable) {
        publish = enable;
    }

    private void start(int event) {
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, totalMs - positionMs);
        if (event != 0) {
            report(event, 0);
        }
    }

    private void report(int event, int errorCode) {
        IThunderAudioFilePlayerCallback cb = callback;
        if (cb != null) {
            handler.post(() -> cb.onAudioFileStateChange(event, errorCode));
        }
    }
}
