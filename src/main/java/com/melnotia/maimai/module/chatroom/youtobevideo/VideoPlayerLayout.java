/*
 * Shows and drives the room's shared video. After start(), the poll task delivers the room's
 * VideoInfo to onPolling, and the server's answers to play and pause requests arrive through
 * Answer; both paths go through show, which stores the info, sets the title and state text, then
 * calls follow to bring the player in line. The YouTube player arrives later, in onReady, so
 * follow is called from both sides and does nothing until a player and a video id are present.
 * start and stop tie event bus registration to the poll's lifetime.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.video.VideoInfo;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The TV room's screen: the video the room watches, played by the YouTube player, kept in step
 * with the room through the video poll (VideoPollingTask). The owner picks the video (a
 * PlayVideoEvent from the video lists) and pauses or resumes it for everyone.
 */
public class VideoPlayerLayout extends FrameLayout implements VideoPollingTask.PollingListener {
    /** VideoInfo.state */
    public static final int STATE_PLAYING = 1;
    /**
     * Only STATE_PLAYING is tested: show and follow treat every other value, this one included, as
     * paused.
     */
    public static final int STATE_PAUSED = 2;

    private final TextView titleView;
    private final TextView stateView;
    private final YouTubePlayerView playerView;
    private VideoPollingTask pollingTask;
    private YouTubePlayer player;
    private VideoInfo info;
    /**
     * The id last given to loadVideo; follow compares against it so an update repeating the same
     * video only plays or pauses it rather than loading it again.
     */
    private String loadedVideoId;

    public VideoPlayerLayout(Context context) {
        this(context, null);
    }

    public VideoPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_player, this);
        titleView = findViewById(R.id.tv_video_title);
        stateView = findViewById(R.id.tv_video_state);
        playerView = findViewById(R.id.video_player_view);
        playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                player = youTubePlayer;
                follow();
            }
        });
        stateView.setOnClickListener(v -> togglePause());
    }

    /** The room is a TV room: follow what it plays. */
    public void start() {
        // pollingTask doubles as the started flag, so a second start neither registers again nor
        // begins a second poll.
        if (pollingTask != null) {
            return;
        }
        EventBusHelper.register(this);
        pollingTask = new VideoPollingTask();
        pollingTask.setPollingListener(this);
        pollingTask.startPolling();
    }

    public void stop() {
        if (pollingTask == null) {
            return;
        }
        EventBusHelper.unregister(this);
        pollingTask.stopPolling();
        pollingTask = null;
    }

    public VideoInfo getVideoInfo() {
        return info;
    }

    /** The owner picked a video in the lists: the room plays it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideo(PlayVideoEvent event) {
        // Only asks the server; the player changes once show runs on the answer or a later poll
        // and follow sees the new videoId.
        MaiMaiAgent.playVideo(RoomManager.getRoomId(), event.video.videoId).subscribe(new Answer());
    }

    /** The owner pauses or resumes the room's video. */
    private void togglePause() {
        if (info == null || info.videoId == null || !RoomManager.isRoomOwner()) {
            return;
        }
        // Flips 1 to 2 and any other state to 1; a paused video (2) is asked to become playing
        // (1).
        int state = info.state == STATE_PLAYING ? STATE_PAUSED : STATE_PLAYING;
        MaiMaiAgent.setVideoState(RoomManager.getRoomId(), state).subscribe(new Answer());
    }

    @Override
    public void onPolling(VideoInfo info) {
        show(info);
    }

    /**
     * A poll timeout changes nothing on screen.
     */
    @Override
    public void onTimeout() {
    }

    private void show(VideoInfo videoInfo) {
        info = videoInfo;
        // With no video the state text is cleared, and follow returns early, so the player is left
        // as it was.
        if (info == null || info.videoId == null) {
            titleView.setText(R.string.video_nothing_plays);
            stateView.setText("");
        } else {
            titleView.setText(info.title);
            stateView.setText(info.state == STATE_PLAYING ? R.string.video_playing : R.string.video_paused);
        }
        follow();
    }

    /** Puts the player where the room is: its video, its position and playing or paused. */
    private void follow() {
        if (player == null || info == null || info.videoId == null) {
            return;
        }
        if (!info.videoId.equals(loadedVideoId)) {
            loadedVideoId = info.videoId;
            // The start position comes from playedSeconds only when a different id is loaded;
            // later updates for the same id don't seek.
            player.loadVideo(info.videoId, info.playedSeconds);
        }
        if (info.state == STATE_PLAYING) {
            player.play();
        } else {
            player.pause();
        }
    }

    private class Answer extends BaseObserver<HttpResponse<VideoInfo>> {
        @Override
        public void onSuccess(HttpResponse<VideoInfo> response) {
            show(response.data);
        }

        @Override
        public void onFailure(BaseException e) {
            if (!e.showServerMsg()) {
                ToastUtils.show(R.string.failed);
            }
        }
    }
}
