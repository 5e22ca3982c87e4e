/*
 * Routes chat-room audio requests to the one KitoAudioEngine, and routes engine notifications back
 * to the registered listeners. Each join records its token and music quality, so a lost-connection
 * event (type 13 in onExtraCallback) can leave the same channel and join it again. Before turning
 * on capture, the microphone calls read shared flags in AppState and the seat state from
 * RoomManager. Volume levels are stored through SpUtils. onExtraCallback turns raw engine events
 * into speaker lists, headset routing changes and mix-state updates, and hands each one to every
 * live listener.
 */
package io.agora.openacall;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.IChatRoomCallback;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.common.AppGlobals.VoiceStatsReporter;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.utils.ListStorage;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.DelayedTasks;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.agora.rtc.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide facade over KitoAudioEngine for the chat room. It joins and leaves channels, gates
 * the microphone on room state, keeps the local network quality, and fans engine events out to
 * IChatRoomCallback listeners. The listeners are held weakly, so this list alone does not keep them
 * alive.
 */
public class OpenCallManager {

    private static final String TAG = "OpenCallManager";

    /**
     * Volatile so that threads taking the unlocked path in getInstance see a fully built instance.
     */
    private static volatile OpenCallManager instance;

    /**
     * Lock that guards the one-time creation in getInstance.
     */
    private static final Object object = new Object();

    /**
     * Time in ms of the last diagnostic dump in onExtraCallback. It is static and starts at 0, so
     * the first speaking event after start-up is logged.
     */
    private static long sLastUserSpeaking = 0;

    private AudioManager audioManager;

    /**
     * Listeners are compared by identity. Entries whose referent has been cleared stay in the list
     * and are skipped when events are sent.
     */
    private List<WeakReference<IChatRoomCallback>> mWeakChatRoomCallBacks = new ArrayList<>();

    /**
     * Latest quality reported by onNetworkQuality for the local user (uid "0"). It is 0 after each
     * join or leave until a new report arrives.
     */
    private int txQuality;

    private int rxQuality;

    /**
     * Routing from the previous notifyHeadsetPlugged call. It is -1 until the first routing event,
     * so that first event cannot switch the speaker on.
     */
    private volatile int mAudioRouting = -1;

    /** What the last join used, to join again after a lost connection. */
    private String lastToken;
    private int lastMusicQuality;

    /**
     * The unlocked check keeps later calls lock-free. The second check inside the lock stops two
     * threads that both saw null from building two managers.
     */
    public static OpenCallManager getInstance() {
        if (instance == null) {
            synchronized (object) {
                if (instance == null) {
                    instance = new OpenCallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Leaves whatever channel the engine reports, with the same state resets as leaveChannel().
     */
    public void onDestroy() {
        leaveChannel();
    }

    public void joinChannel(String token, String channel, int musicQuality) {
        // An empty token or an empty channel makes the call return without joining or logging.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(channel)) {

            // If the engine already reports this channel, nothing is reapplied, not even a new
            // musicQuality; changeSQ is the path that changes the profile while in a channel.
            if (TextUtils.equals(agoraWorker().getChannel(), channel)) {
                Logger.withTag(TAG).info("joinChannel is equals");
                return;
            }

            // The profile goes in before the join, so the engine enters the channel with it. Token
            // and quality are kept for the rejoin in onExtraCallback type 13.
            initAudioProfile(musicQuality);
            lastToken = token;
            lastMusicQuality = musicQuality;

            long uid = UserSessionHelper.getUserId();
            agoraWorker().joinChannel(token, channel, uid);

            // Without this reset, quality from the previous channel would be reported until the
            // first onNetworkQuality for this one.
            rxQuality = 0;
            txQuality = 0;
            VoiceStatsReporter.reporter.onJoinChannel();
        }
    }

    public void initAudioProfile(int musicQuality) {
        int profile = musicTimbre2AudioProfile(musicQuality);
        // The YY engine gets scenario 0; otherwise the ordinal of CHATROOM_ENTERTAINMENT is used.
        int scenario = KitoAudioEngine.Companion.getInstance().isYYEngine() ? 0 : Constants.AudioScenario.CHATROOM_ENTERTAINMENT.ordinal();
        agoraWorker().setAudioProfile(profile, scenario);
    }

    // the YY engine takes its own profile numbers, Agora takes the enum ordinals
    private int musicTimbre2AudioProfile(int musicQuality) {

        // Quality 1 maps to a speech profile, 10 to a high-quality music profile, and every other
        // value to standard music. For example, 5 gives 2 on the YY engine and
        // MUSIC_STANDARD.ordinal() otherwise. The initial 1 is overwritten on every path.
        int profile = 1;

        if (musicQuality == 1) {
            profile = KitoAudioEngine.Companion.getInstance().isYYEngine() ? 1 : Constants.AudioProfile.SPEECH_STANDARD.ordinal();
        } else if (musicQuality == 10) {
            profile = KitoAudioEngine.Companion.getInstance().isYYEngine() ? 3 : Constants.AudioProfile.MUSIC_HIGH_QUALITY.ordinal();
        } else {
            profile = KitoAudioEngine.Companion.getInstance().isYYEngine() ? 2 : Constants.AudioProfile.MUSIC_STANDARD.ordinal();
        }
        return profile;
    }

    public void leaveChannel(String channel) {
        // A request naming a channel other than the engine's current one does nothing, so a leave
        // for an older channel does not drop the current one.
        if (TextUtils.equals(channel, agoraWorker().getChannel())) {
            leaveChannel();
        }
    }

    public int leaveChannel() {
        // Returns the engine's result code for leaving its current channel.
        int code = agoraWorker().leaveChannel(agoraWorker().getChannel());
        // Setting localAudioState back to true lets the next openVoice pass its mic-closed check.
        AppState.localAudioState = true;

        rxQuality = 0;
        txQuality = 0;
        VoiceStatsReporter.reporter.onLeaveChannel();

        return code;
    }

    public void switchSpeaker() {
        // Only ever turns the speakerphone on; notifyHeadsetPlugged relies on this.
        agoraWorker().setEnableSpeakerphone(true);
    }

    public void openVoice() {
        openVoice(false, false);
    }

    public void openVoice(boolean formMusicPermission) {
        openVoice(formMusicPermission, false);
    }

    /**
     * 打开声音
     *
     * @param formMusicPermission 是否从音乐权限返回
     * @param fromSingleChat      是否从私聊返回
     */
    public void openVoice(boolean formMusicPermission, boolean fromSingleChat) {
        Logger.withTag(TAG).debug("openVoice：formMusicPermission -> " +
                formMusicPermission + " , fromSingleChat -> " + fromSingleChat);
        // 未从私聊返回且未开麦
        if (!fromSingleChat && !AppState.localAudioState) {
            Logger.withTag(TAG).debug("Mic is closed, cannot openVoice");
            return;
        }

        if (!fromSingleChat && AppState.CurrentUserHolder.get().isSilent()) {
            Logger.withTag(TAG).debug("The User is silent, cannot openVoice");
            return;
        }

        // 未从音乐权限返回
        if (!fromSingleChat && !formMusicPermission) {
            RoomSeatInfo seatInfo = RoomManager.getSeatInfo(UserSessionHelper.getUserId());
            // 位置上禁麦
            if (seatInfo != null && seatInfo.eMIC != 0) {
                Logger.withTag(TAG).debug("The Seat is lock, cannot openVoice");
                return;
            }
        }
        // The stored effect is reapplied only when effects are enabled and the style is non-zero.
        // On a return from a private chat, style 0 is then forced over it.
        int style = SoundEffectManager.get().getEffectInfo().getSoundEffect();
        if (ListStorage.isSoundEffectEnabled() && style != 0) {
            agoraWorker().switchSoundEffectStyle(style);
        }

        if (fromSingleChat) {
            agoraWorker().switchSoundEffectStyle(0);
        }

        // Once the gates pass: source type 2, capture on, stream unmuted, and mic volume back to
        // 100, which also overwrites the saved MicVolume.
        agoraWorker().setAudioSourceType(2);
        agoraWorker().enableLocalAudio(true);
        agoraWorker().muteLocalAudioStream(false);
        updateRecordingSignalVolume(false);
    }

    public void closeVoice() {
        closeVoice(true);
    }

    public void closeVoice(boolean autoClose) {
        Logger.withTag(TAG).debug("closeVoice");
        // With autoClose true, the outgoing stream is muted and the stored mic volume is kept.
        // With false, the mic volume drops to 0 and 0 is saved as MicVolume. Both paths then turn
        // off capture and in-ear monitoring.
        if (autoClose) {
            agoraWorker().muteLocalAudioStream(true);
        } else {
            updateRecordingSignalVolume(true);
        }
        agoraWorker().enableLocalAudio(false);
        agoraWorker().setEnableInEarMonitor(false);
    }


    public void closeAudio() {
        Logger.withTag(TAG).debug("closeAudio");
        // Saves 0 as current_volume and silences playback; openAudio restores both to 100, or to
        // the given volume.
        setCurrentVoice(0);
        adjustPlaybackSignalVolume(0);
    }

    public void openAudio() {
        Logger.withTag(TAG).debug("openAudio");
        setCurrentVoice(100);
        adjustPlaybackSignalVolume(100);
    }

    public void openAudio(int volume) {
        setCurrentVoice(volume);
        adjustPlaybackSignalVolume(volume);
    }

    // music
    public void changeSQ(boolean isInMicQueue, boolean isPlayingMusic, int musicQuality) {
        Logger.withTag(TAG).debug("changeSQ：isInMic -> " + isInMicQueue + " , isMusicPlaying -> " + isPlayingMusic + " , musicTimbre -> " + musicQuality);

        // The engine is turned off first and the new profile is applied while it is off. It comes
        // back on only for a user in the mic queue whose mic is open, who is not silenced, and who
        // is either in free-mic mode or on a seat with eMIC == 0. Unlike openVoice, a missing seat
        // record leaves the engine off.
        agoraWorker().disableEngine();

        initAudioProfile(musicQuality);

        if (isInMicQueue) {
            agoraWorker().setAudioSourceType(2);
            if (AppState.localAudioState && !AppState.CurrentUserHolder.get().isSilent()) {
                if (RoomManager.isFreeMicMode()) { // 自由举麦模式
                    agoraWorker().enableEngine();
                } else {
                    RoomSeatInfo seatInfo = RoomManager.getSeatInfo(UserSessionHelper.getUserId());
                    if (seatInfo != null && seatInfo.eMIC == 0) {
                        agoraWorker().enableEngine();
                    }
                }
            }
        }
    }

    public void adjustMicVolume(int volume) {
        // Saves the level as MicVolume before passing it to the engine, so getMicVolume reflects
        // the last level set.
        setMicVolume(volume);
        agoraWorker().adjustMicVolume(volume);
    }

    public void adjustPlaybackSignalVolume(int volume) {
        agoraWorker().adjustPlaybackSignalVolume(volume);
    }

    public int getCurrentVoice() {
        // Defaults to 100 when nothing has been stored.
        return SpUtils.getInt(Utils.getApp(), "current_volume", 100);
    }

    public void setCurrentVoice(int volume) {
        SpUtils.putInt(Utils.getApp(), "current_volume", volume);
    }

    /** The last non-zero playback level, to go back to when the sound is turned on again. */
    public int getLastVoice() {
        return SpUtils.getInt(Utils.getApp(), "last_volume", 0);
    }

    public void setLastVoice(int volume) {
        SpUtils.putInt(Utils.getApp(), "last_volume", volume);
    }

    public int getMicVolume() {
        return SpUtils.getInt(Utils.getApp(), "MicVolume", 100);
    }

    public void setMicVolume(int volume) {
        SpUtils.putInt(Utils.getApp(), "MicVolume", volume);
    }

    public int getOriginVoice() {
        // Kept in AppState rather than through SpUtils, so this value is not written to preference
        // storage here.
        return AppState.originVoice.get();
    }

    public void setOriginVoice(int volume) {
        AppState.originVoice.set(volume);
    }

    public void muteRemoteAudioStream(long uid, boolean muted) {
        agoraWorker().muteRemoteAudioStream(uid, muted);
    }

    public void muteLocalAudioStream(boolean muted) {
        agoraWorker().muteLocalAudioStream(muted);
    }

    public void updateRecordingSignalVolume(boolean forceMuted) {
        Logger.withTag(TAG).debug("updateRecordingSignalVolume: mute -> " + forceMuted);

        // There are only two levels, 0 when forced muted and 100 otherwise; both go through
        // adjustMicVolume and are therefore saved.
        if (forceMuted) {
            adjustMicVolume(0);
        } else {
            adjustMicVolume(100);
        }
    }

    public void enableInEar(boolean enabled) {
        agoraWorker().setEnableInEarMonitor(enabled);
    }

    public void setEnableSpeakerphone(boolean enabled) {
        agoraWorker().setEnableSpeakerphone(enabled);
    }

    public boolean isInEar() {
        return agoraWorker().isInEar();
    }

    // effect

    public void switchSoundEffectStyle(int style) {
        agoraWorker().switchSoundEffectStyle(style);
    }

    public void registerChatRoom(IChatRoomCallback chatRoomCallBack) {
        // A null listener is ignored, and the same object is never added twice.
        if (chatRoomCallBack == null) {
            return;
        }
        boolean hasReg = false;
        for (WeakReference<IChatRoomCallback> weakReference : mWeakChatRoomCallBacks) {
            if (weakReference != null &&
                    weakReference.get() != null &&
                    weakReference.get() == chatRoomCallBack) {
                hasReg = true;
                break;
            }
        }
        if (!hasReg) {
            mWeakChatRoomCallBacks.add(new WeakReference<>(chatRoomCallBack));
        }
    }

    public void unRegisterChatRoom(IChatRoomCallback chatRoomCallBack) {
        // Removes every entry holding this exact object; entries with cleared referents are left
        // in place.
        Iterator<WeakReference<IChatRoomCallback>> iterator = mWeakChatRoomCallBacks.iterator();
        while (iterator.hasNext()) {
            WeakReference<IChatRoomCallback> weakReference = iterator.next();
            if (weakReference != null &&
                    weakReference.get() != null &&
                    weakReference.get() == chatRoomCallBack) {
                iterator.remove();
            }
        }
    }

    public String getCurrentAgoraChannel() {
        return agoraWorker().getChannel();
    }

    private KitoAudioEngine agoraWorker() {
        return KitoAudioEngine.Companion.getInstance();
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        try {
            // Only the entry whose uid parses to 0 is kept; values for other users are dropped. A
            // non-numeric uid throws NumberFormatException, which is caught and printed, leaving
            // the stored values unchanged.
            long my_uid = Long.valueOf(uid);
            if (my_uid == 0) {
                this.txQuality = txQuality;
                this.rxQuality = rxQuality;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTxQuality() {
        return txQuality;
    }

    public int getRxQuality() {
        return rxQuality;
    }

    /**
     * 非RtcEngineEventHandler回调方法
     */
    public void onExtraCallback(int type, Object... infos) {
        // Types 8, 18, 19 and 13 are acted on, 9 and 10 are logged as errors, and any other type
        // is ignored.
        switch (type) {
            case 8: {
                // infos[0] is expected to hold a List of VolumeInfo.
                List<VolumeInfo> volumeInfoList = (List<VolumeInfo>) infos[0];
                long current = System.currentTimeMillis();
                // Dumps diagnostics at most once per 10 000 ms. An event at 25 000 after a dump at
                // 20 000 is skipped; one at 30 000 logs and becomes the new mark.
                if (current - sLastUserSpeaking >= 10 * 1000) {
                    // The AudioManager is fetched on first use and cached.
                    if (audioManager == null) {
                        audioManager = (AudioManager) AppContext.get().getSystemService(Context.AUDIO_SERVICE);
                    }

                    if (audioManager != null) {
                        int current_call_volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                        int max_call_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                        int current_music_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int max_music_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        Logger.withTag(TAG).debug(String.format("CallVolume: %s (max: %s)", current_call_volume + "", max_call_volume + ""));
                        Logger.withTag(TAG).debug(String.format("MusicVolume: %s (max: %s)", current_music_volume + "", max_music_volume + ""));
                    }

                    Logger.withTag(TAG).debug("onUserSpeaking：current roomId -> " + RoomManager.getRoomId());
                    Logger.withTag(TAG).debug("RoomStateBean：" + JsonUtils.toJson(RoomManager.getRoomInfo()));
                    Logger.withTag(TAG).debug("OtherState：localAudioState -> " + AppState.localAudioState + " , Audio Permission -> " + AndPermission.hasPermissions(AppContext.get(), Permission.Group.MICROPHONE));
                    Logger.withTag(TAG).debug("AudioVolumeInfo List：" + JsonUtils.toJson(volumeInfoList));

                    sLastUserSpeaking = current;
                }

                // 这里volumeInfo的uid都是字符串，本端没有命名就是0
                List<String> uidForVolume = new ArrayList<>();
                // A speaker is any entry at volume 5 or more, and the local entry "0" is replaced
                // by the signed-in user's id. For example, [("0", 12), ("42", 3), ("7", 5)]
                // becomes [myId, "7"].
                for (VolumeInfo volumeInfo : volumeInfoList) {
                    int volume = volumeInfo.getVolume();
                    if (TextUtils.equals(volumeInfo.getUid(), "0")) {
                        if (volume >= 5) {
                            uidForVolume.add(UserSessionHelper.getUserId() + "");
                        }
                    } else {
                        if (volume >= 5) {
                            uidForVolume.add(volumeInfo.getUid());
                        }
                    }
                }
                handleOnUserSpeak(uidForVolume);
                break;
            }
            case 18: {
                // infos[0] must hold an Integer, which this cast unboxes.
                notifyHeadsetPlugged((int) infos[0]);
                break;
            }
            case 19: {
                handleOnMixAudioStateChange(MixAudioState.finish);
                break;
            }
            case 9:
            case 10: {
                Logger.withTag(TAG).error("engine event " + type + ": " + java.util.Arrays.toString(infos));
                break;
            }
            case 13: {
                // the connection to the voice server was lost: join the channel again
                Logger.withTag(TAG).error("voice connection lost");
                // joinChannel returns early while the engine still reports this channel, so the
                // leave has to come first. If no join has run yet, lastToken is null and the
                // rejoin does nothing.
                String channel = getCurrentAgoraChannel();
                if (!TextUtils.isEmpty(channel)) {
                    leaveChannel();
                    joinChannel(lastToken, channel, lastMusicQuality);
                }
                break;
            }
        }
    }

    private void handleOnUserSpeak(List<String> infos) {

        // An empty speaker list reaches no listener.
        if (infos.size() <= 0) {
            return;
        }

        // Listeners are called on the caller's thread, unlike in handleOnMixAudioStateChange.
        for (WeakReference<IChatRoomCallback> weakReference : mWeakChatRoomCallBacks) {
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().onUserSpeaking(infos);
            }
        }
    }

    public void handleOnMixAudioStateChange(MixAudioState mixAudioState) {
        // Delivery is deferred through DelayedTasks, so listeners run after this method returns,
        // and the list is read at that later time.
        DelayedTasks.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<IChatRoomCallback> weakReference : mWeakChatRoomCallBacks) {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().onMixAudioStateChange(mixAudioState);
                    }
                }
            }
        });
    }

    public void notifyHeadsetPlugged(int routing) {
        Logger.withTag(TAG).info("notifyHeadsetPlugged " + routing + " | mAudioRouting : " + mAudioRouting);
        // Switches to the speaker only when routing becomes 1 straight after 0 or 3; every call
        // then records the new routing.
        if (routing == 1 && (mAudioRouting == 0 || mAudioRouting == 3)) {
            switchSpeaker();
        }
        mAudioRouting = routing;
    }
}
