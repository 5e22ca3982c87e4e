// Stand-in for the wave-view recorder's AudioPlayer (com.shuyu.waveview): plays a URL or file through MediaPlayer and
// reports to the given Handler: 2 prepared (obj = duration ms), 1 position (obj = ms, each second while playing),
// 3 paused, 0 completed, -28 error.
package com.shuyu.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class AudioPlayer {
    public static final int HANDLER_COMPLETE = 0;
    public static final int HANDLER_CUR_TIME = 1;
    public static final int HANDLER_PREPARED = 2;
    public static final int HANDLER_PAUSE = 3;
    public static final int HANDLER_ERROR = -28;

    private final Handler handler;
    private MediaPlayer player;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                report(HANDLER_CUR_TIME, player.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AudioPlayer(Context context, Handler handler) {
        this.handler = handler;
    }

    /** Stops what plays and starts the given URL or path. */
    public int playUrl(String url) {
        stop();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            report(HANDLER_PREPARED, mp.getDuration());
            handler.post(tick);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            report(HANDLER_COMPLETE, 0);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(tick);
            report(HANDLER_ERROR, what);
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            report(HANDLER_ERROR, 0);
            return -1;
        }
        return 0;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(tick);
            report(HANDLER_PAUSE, player.getCurrentPosition());
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void report(int what, int value) {
        Message msg = Message.obtain(handler, what);
        msg.obj = value;
        handler.sendMessage(msg);
    }
}
