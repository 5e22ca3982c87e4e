// Stand-in for the Agora RTC SDK 3.x engine (io.agora.rtc), a voice device no registry serves: it keeps the
// channel, microphone, speaker and mixing state it is given and reports joining and leaving the channel, the
// local volume and the mixing file's progress to the handler on the main looper, as the SDK does; no sound.
package io.agora.rtc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class RtcEngine {
    public static final int MIXING_PLAYING = 710;
    public static final int MIXING_PAUSED = 711;
    public static final int MIXING_STOPPED = 713;
    public static final int MIXING_FAILED = 714;

    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private boolean localAudioMuted;
    private boolean localAudioEnabled = true;
    private int playbackVolume = 100;
    private int recordingVolume = 100;
    private boolean speakerphone;
    private String mixingPath;
    private int mixingDuration;
    private int mixingPosition;
    private long mixingSince = -1;
    private final Runnable mixingEnd = () -> {
        mixingPosition = mixingDuration;
        mixingSince = -1;
        mixingState(MIXING_STOPPED, 0);
    };

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        channel = channelName;
        // The uid is echoed as given, so 0 comes back as 0, whereas the SDK assigns a uid when
        // given 0 and reports that one here.
        main.post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public int switchChannel(String token, String channelName) {
        leaveChannel();
        return joinChannel(token, channelName, null, 0);
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            stopAudioMixing();
            main.post(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        }
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    public int enableAudio() {
        return enableLocalAudio(true);
    }

    public int disableAudio() {
        // This only clears the microphone flag; in the SDK, disableAudio turns off the whole audio
        // module, remote audio included.
        return enableLocalAudio(false);
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        reportLocalVolume();
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        reportLocalVolume();
        return 0;
    }

    public boolean isLocalAudioSent() {
        return channel != null && localAudioEnabled && !localAudioMuted;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackVolume = volume;
        return 0;
    }

    public int getPlaybackVolume() {
        return playbackVolume;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int enableInEarMonitoring(boolean enabled) {
        return 0;
    }

    public int setLocalVoiceChanger(int changer) {
        return 0;
    }

    /**
     * Ignored: no periodic volume reports follow, whereas the SDK reports at this interval once
     * enabled; here the volume callback comes only from reportLocalVolume.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    /**
     * Loopback, replace and cycle are ignored and the file runs once, whereas the SDK repeats it
     * cycle times, or forever for -1.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        stopAudioMixing();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mixingDuration = duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            mixingState(MIXING_FAILED, 701);
            return -1;
        }
        mixingPath = filePath;
        mixingPosition = 0;
        startMixing();
        return 0;
    }

    public int stopAudioMixing() {
        if (mixingPath != null) {
            mixingPath = null;
            mixingSince = -1;
            main.removeCallbacks(mixingEnd);
            mixingState(MIXING_STOPPED, 0);
        }
        return 0;
    }

    public int pauseAudioMixing() {
        if (mixingSince >= 0) {
            mixingPosition = getAudioMixingCurrentPosition();
            mixingSince = -1;
            main.removeCallbacks(mixingEnd);
            mixingState(MIXING_PAUSED, 0);
        }
        return 0;
    }

    public int resumeAudioMixing() {
        if (mixingPath != null && mixingSince < 0) {
            startMixing();
        }
        return 0;
    }

    public int setAudioMixingPosition(int pos) {
        mixingPosition = Math.max(0, Math.min(pos, mixingDuration));
        if (mixingSince >= 0) {
            main.removeCallbacks(mixingEnd);
            startMixing();
        }
        return 0;
    }

    public int getAudioMixingDuration() {
        return mixingDuration;
    }

    public int getAudioMixingCurrentPosition() {
        if (mixingSince < 0) {
            return mixingPosition;
        }
        return (int) Math.min(mixingDuration, mixingPosition + SystemClock.uptimeMillis() - mixingSince);
    }

    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    private void startMixing() {
        mixingSince = SystemClock.uptimeMillis();
        main.postDelayed(mixingEnd, mixingDuration - mixingPosition);
        mixingState(MIXING_PLAYING, 0);
    }

    private void mixingState(int state, int reason) {
        main.post(() -> handler.onAudioMixingStateChanged(state, reason));
    }

    private void reportLocalVolume() {
        IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        // The level is half the recording volume setting (100 gives 50), not a measured microphone
        // level as in the SDK.
        local.volume = isLocalAudioSent() ? recordingVolume / 2 : 0;
        main.post(() -> handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local}, local.volume));
    }
}
