// Stand-in for the Thunder live SDK's engine (com.pelmezo.livesdk), a voice device no registry serves: it keeps
// the room, microphone and speaker state it is given and reports joining and leaving the room and the captured
// mic volume to the handler on the given looper, as the SDK does; it sends and plays no sound.
package com.pelmezo.livesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ThunderEngine {

    public interface LogCallback {
        void onThunderLog(int level, String message, int size);
    }

    /** Mic volume reported while the local stream runs. */
    private static final int CAPTURE_VOLUME = 50;
    private static ThunderEngine instance;

    private final ThunderEventHandler handler;
    private final Handler looper;
    private String room;
    private String uid;
    private boolean localAudioStopped = true;
    private boolean loudspeaker;
    private int loudSpeakerVolume = 100;
    private int micVolume = 100;
    private boolean inEarMonitor;
    private int voiceChanger;
    private int soundEffect;
    private int audioProfile;

    private ThunderEngine(ThunderEventHandler handler, Looper looper) {
        this.handler = handler;
        this.looper = new Handler(looper);
    }

    public static synchronized ThunderEngine createWithLoop(Context context, String appId, long sceneId,
                                                            ThunderEventHandler handler, Looper looper) {
        instance = new ThunderEngine(handler, looper);
        return instance;
    }

    /** The engine made last (the SDK keeps one). */
    public static synchronized ThunderEngine instance() {
        return instance;
    }

    public static void setLogCallback(LogCallback callback) {
    }

    public int setAudioVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) {
        return 0;
    }

    public int enableCaptureVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) {
        return 0;
    }

    public int setArea(int area) {
        return 0;
    }

    public int setUse64bitUid(boolean use) {
        return 0;
    }

    public int setMediaMode(int mode) {
        return 0;
    }

    public int setRoomMode(int mode) {
        return 0;
    }

    public int setAudioSourceType(int type) {
        return 0;
    }

    public int setAudioConfig(int profile, int commutMode, int scenarioMode) {
        audioProfile = profile;
        return 0;
    }

    public ThunderAudioFilePlayer createAudioFilePlayer() {
        return new ThunderAudioFilePlayer(looper);
    }

    public void destroyAudioFilePlayer(ThunderAudioFilePlayer player) {
        if (player != null) {
            player.close();
        }
    }

    /** Joins the room (leaving another one first); the join is reported to the handler. */
    public int joinRoom(byte[] token, String roomName, String uid) {
        if (roomName == null || roomName.isEmpty() || uid == null) {
            return -1;
        }
        if (room != null) {
            leaveRoom();
        }
        room = roomName;
        this.uid = uid;
        looper.post(() -> handler.onJoinRoomSuccess(roomName, uid, 0));
        return 0;
    }

    public int leaveRoom() {
        if (room == null) {
            return 0;
        }
        room = null;
        localAudioStopped = true;
        looper.post(() -> handler.onLeaveRoom(new ThunderEventHandler.RoomStats()));
        return 0;
    }

    /** Starts or stops sending the microphone; the new capture volume is reported. */
    public int stopLocalAudioStream(boolean stop) {
        localAudioStopped = stop;
        int volume = stop || room == null ? 0 : micVolume * CAPTURE_VOLUME / 100;
        looper.post(() -> handler.onCaptureVolumeIndication(volume, 0, volume));
        return 0;
    }

    public int enableLoudspeaker(boolean enabled) {
        loudspeaker = enabled;
        return 0;
    }

    public int setLoudSpeakerVolume(int volume) {
        loudSpeakerVolume = volume;
        return 0;
    }

    public int setMicVolume(int volume) {
        micVolume = volume;
        return 0;
    }

    public int stopRemoteAudioStream(String uid, boolean stop) {
        return 0;
    }

    public int setEnableInEarMonitor(boolean enabled) {
        inEarMonitor = enabled;
        return 0;
    }

    public int setVoiceChanger(int mode) {
        voiceChanger = mode;
        return 0;
    }

    public int setSoundEffect(int mode) {
        soundEffect = mode;
        return 0;
    }

    /** The room joined, or null. */
    public String getRoom() {
        return room;
    }

    public String getUid() {
        return uid;
    }

    public boolean isLocalAudioStopped() {
        return localAudioStopped;
    }

    public boolean isLoudspeaker() {
        return loudspeaker;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public int getLoudSpeakerVolume() {
        return loudSpeakerVolume;
    }

    public int getMicVolume() {
        return micVolume;
    }
}
