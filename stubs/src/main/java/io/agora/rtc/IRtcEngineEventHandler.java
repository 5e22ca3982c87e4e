// Stand-in for the Agora RTC SDK 3.x event handler (io.agora.rtc): the callbacks the engine stand-in reports;
// every method has an empty default body.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /** state 710 playing, 711 paused, 713 stopped (at the end too), 714 failed; reason is the error. */
    public void onAudioMixingStateChanged(int state, int reason) {
    }
}
