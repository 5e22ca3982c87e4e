/*
 * Receives callbacks from the live SDK through one ThunderEventHandler and turns a subset of them
 * into calls on the OpenCallManager singleton, selected by integer codes: 9 for errors, 8 for
 * volume, 10 for audio quality, 13 for connection loss and 18 for audio route. Network quality
 * goes to its own OpenCallManager method. A successful join is passed to b.a instead. Every
 * callback first hands a text message to d.a(TAG).
 */
package io.agora.openacall.model;

import com.melnotia.log.d;
import com.melnotia.maimai.events.e;
import com.melnotia.maimai.k;
import com.melnotia.maimai.message.b;
import com.pelmezo.livesdk.ThunderEventHandler;

import io.agora.openacall.OpenCallManager;

public class MyEngineEventHandler {
    private static final String TAG = "MyEngineEventHandler";
     /**
      * Built once per MyEngineEventHandler instance, so the join fields below belong to this
      * anonymous object alone.
      */
     public final ThunderEventHandler mRtcEventHandler = new ThunderEventHandler() {
        // Written only in onJoinRoomSuccess and overwritten by each later join; until the first
        // join they hold null, null and 0.
        private String joinChannel;
        private String joinUid;
        private int joinElapsed;


        @Override
        public void onError(int error) {
            d.a(TAG).g("onError " + error);
            // Code 9 carries the error twice, as an int and inside text, so error 17 gives 17 and
            // "error code = 17".
            OpenCallManager.getInstance().onExtraCallback(9, error, "error code = "+error);
        }

        @Override
        public void onJoinRoomSuccess(String channel, String uid, int elapsed) {
            d.a(TAG).g("onJoinChannelSuccess：channel -> " + channel + " , uid -> " + uid + " , elapsed -> " +elapsed);

            this.joinChannel = channel;
            this.joinUid = uid;
            this.joinElapsed = elapsed;
            // The uid arrives as text and is parsed to a long. A non-numeric uid such as "abc"
            // makes Long.valueOf throw NumberFormatException before b.a runs.
            long joinUidLong = Long.valueOf(joinUid);
            b.a(new e.b(joinChannel, joinUidLong, joinElapsed));
        }

        @Override
        public void onLeaveRoom(RoomStats stats) {
            d.a(TAG).g("onLeaveChannel " + stats.temp);
        }

        @Override
        public void onBizAuthResult(boolean bPublish, int result) {
            d.a(TAG).g("onBizAuthResult bPublish：" + bPublish + " , result：" + result);
        }

        @Override
        public void onSdkAuthResult(int result) {
            d.a(TAG).g("onSdkAuthResult result：" + result);
        }

        @Override
        public void onUserBanned(boolean banned) {
            d.a(TAG).c("onUserBanned：" + banned);
        }

        @Override
        public void onRemoteAudioStopped(String account, boolean stop) {
            d.a(TAG).c("onRemoteAudioStopped：" + account + " , " + stop);
        }

        @Override
        public void onUserJoined(String account, int reason) {
            d.a(TAG).c("onUserJoined：" + account + " , " + reason);
        }

        @Override
        public void onUserOffline(String account, int reason) {
            d.a(TAG).c("onUserOffline：" + account + " , " + reason);
        }

        @Override
        public void onTokenWillExpire(byte[] token) {
            d.a(TAG).c("onTokenWillExpire");
        }

        @Override
        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
            d.a(TAG).c("onNetworkQuality：" + uid + " , " + txQuality + " , " + rxQuality);
            OpenCallManager.getInstance().onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            d.a(TAG).c("onPlayVolumeIndication");
            // A null array ends the call here, so code 8 is sent only with a real array; an empty
            // array is still forwarded.
            if (speakers == null) {
                return;
            }
            // The speakers array is passed as the single element of an Object array.
            OpenCallManager.getInstance().onExtraCallback(8, new Object[]{speakers});
        }

        @Override
        public void onCaptureVolumeIndication(int bizAuth, int totalVolume, int volume) {
            d.a(TAG).c("onCaptureVolumeIndication");
            // Report the local capture volume as a single-speaker volume update
            AudioVolumeInfo speaker = new AudioVolumeInfo();
            // The uid is the value of k.a() as text, and only volume is used; bizAuth and
            // totalVolume are ignored.
            speaker.uid = String.valueOf(k.a());
            speaker.volume = volume;
            // Same code 8 and nesting as onPlayVolumeIndication, so both volume paths reach
            // OpenCallManager as an array of AudioVolumeInfo.
            OpenCallManager.getInstance().onExtraCallback(8, new Object[]{new AudioVolumeInfo[]{speaker}});
        }

        @Override
        public void onAudioQuality(String uid, int quality, short delay, short lost) {
            d.a(TAG).c("onAudioQuality: "+uid+", quality:"+quality+", delay"+(int)delay);
            // Same parse rule as the join uid: a non-numeric uid throws here. delay and lost go on
            // as shorts, though only delay appears in the message above.
            long uidLong = Long.valueOf(uid);
            OpenCallManager.getInstance().onExtraCallback(10, uidLong, quality, delay, lost);
        }

        @Override
        public void onConnectionLost() {
            d.a(TAG).c("onConnectionLost");
            // Lost and interrupted connections both send code 13 with value 3, so the receiver
            // cannot tell them apart.
            OpenCallManager.getInstance().onExtraCallback(13, 3);
        }

        @Override
        public void onConnectionInterrupted() {
            d.a(TAG).c("onConnectionInterrupted");
            OpenCallManager.getInstance().onExtraCallback(13, 3);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            d.a(TAG).c("onAudioRouteChanged " + routing);
            // The route value is forwarded unchanged under code 18.
            OpenCallManager.getInstance().onExtraCallback(18, routing);
        }

        @Override
        public void onAudioPlayData(byte[] pcmData, long pcmLength, long sampleRate, String account, long timeStampMs) {
            // This and the next three PCM and spectrum callbacks ignore their data and only pass
            // their own name to d.a(TAG).
            d.a(TAG).c("onAudioPlayData");
        }

        @Override
        public void onAudioPlaySpectrumData(byte[] audioSpectrumData) {
            d.a(TAG).c("onAudioPlaySpectrumData");
        }

        @Override
        public void onAudioCapturePcmData(byte[] data, int numOfSamples, int bytesPerSample, int sampleRate) {
            d.a(TAG).c("onAudioCapturePcmData");
        }

        @Override
        public void onAudioRenderPcmData(byte[] data, int numOfSamples, long timeStamp, int bytesPerSample, int sampleRate) {
            d.a(TAG).c("onAudioRenderPcmData");
        }

        @Override
        public void onRecvUserAppMsgData(byte[] data, String uid) {
            // The received bytes and sender uid are not kept.
            d.a(TAG).c("onRecvUserAppMsgData");
        }

        @Override
        public void onSendAppMsgDataFailedStatus(int status) {
            // The failure status is not included in the message.
            d.a(TAG).c("onSendAppMsgDataFailedStatus");
        }
    };

}
