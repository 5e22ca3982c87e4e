// Stand-in for the Thunder live SDK's event handler (com.pelmezo.livesdk): the callbacks the engine stand-in
// reports (joined, left, error, capture volume); every method has an empty default body.
package com.pelmezo.livesdk;

public abstract class ThunderEventHandler {

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;
    }

    public static class RoomStats {
        public int temp;
    }

    public void onError(int error) {
    }

    public void onJoinRoomSuccess(String room, String uid, int elapsed) {
    }

    public void onLeaveRoom(RoomStats stats) {
    }

    public void onBizAuthResult(boolean bPublish, int result) {
    }

    public void onSdkAuthResult(int result) {
    }

    public void onUserBanned(boolean status) {
    }

    public void onRemoteAudioStopped(String uid, boolean stop) {
    }

    public void onUserJoined(String uid, int elapsed) {
    }

    public void onUserOffline(String uid, int reason) {
    }

    public void onTokenWillExpire(byte[] token) {
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) {
    }

    public void onAudioQuality(String uid, int quality, short delay, short lost) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration) {
    }

    public void onAudioPlaySpectrumData(byte[] data) {
    }

    public void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) {
    }

    public void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) {
    }

    public void onRecvUserAppMsgData(byte[] data, String uid) {
    }

    public void onSendAppMsgDataFailedStatus(int status) {
    }
}
