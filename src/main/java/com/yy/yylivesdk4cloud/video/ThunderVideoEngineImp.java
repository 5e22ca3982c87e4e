/*
 * Connects native engine calls to the video publish and playback libraries. On the publish side,
 * attachVideoCapture picks the capture source. startPreview moves mVideoPublishState to PREVIEW.
 * startEncodeVideo takes an encoder preset from VideoConfigManager, orients it, starts publishing,
 * records the applied settings in mCurrentVideoConfig and moves to ENCODE; stopEncodeVideo returns
 * to PREVIEW. Encoded frames come back through onEncodeFrameData and reach native code through
 * mCallBackPtr. On the playback side, startPlayVideoStream records a view and scale mode per
 * stream key, onVideoStreamArrive/onVideoStreamStop link and unlink it, and setDecodeType prepares
 * the view on the main thread. init must run first, because it creates the maps, publisher, config
 * manager and main-thread handler that the other methods use.
 */
package com.yy.yylivesdk4cloud.video;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.yy.mediaframework.CameraPreviewConfig;
import com.yy.mediaframework.IPublishListener;
import com.yy.mediaframework.ITextureListener;
import com.yy.mediaframework.PublishVideoConfig;
import com.yy.mediaframework.VideoPublish;
import com.yy.mediaframework.YYVideoCodec;
import com.yy.mediaframework.base.VideoEncoderConfig;
import com.yy.mediaframework.base.VideoEncoderType;
import com.yy.mediaframework.gpuimage.custom.OrangeFilterWrapper;
import com.yy.mediaframework.stat.VideoDataStat;
import com.yy.videoplayer.VideoPlayer;
import com.yy.videoplayer.decoder.YYVideoLibMgr;
import com.yy.videoplayer.render.VideoRenderNotify;
import com.yy.videoplayer.stat.VideoPlayerDataStat;
import com.yy.yylivesdk4cloud.ThunderConstant;
import com.yy.yylivesdk4cloud.ThunderDefaultCamera;
import com.yy.yylivesdk4cloud.ThunderPlayerView;
import com.yy.yylivesdk4cloud.ThunderPreviewConfig;
import com.yy.yylivesdk4cloud.ThunderPreviewView;
import com.yy.yylivesdk4cloud.ThunderPublisher;
import com.yy.yylivesdk4cloud.ThunderScreenCapture;
import com.yy.yylivesdk4cloud.ThunderVideoCapture;
import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.video.serviceConfig.VideoConfigManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ThunderVideoEngineImp implements IPublishListener, ITextureListener {
    /**
     * Info type codes read by getPlayRuntimeInfo and getPublishRuntimeInfo; any other value makes
     * both return 0.
     */
    private static final int VIDEO_STAT_FPS = 0;
    private static final int VIDEO_STAT_BITRATE = 1;
    private static final int VIDEO_STATE_RESOLUTION = 2;
    /**
     * 视频推流对象
     */
    private VideoPublish mPublisher = null;
    /**
     * 编码Callback
     */
    private long mCallBackPtr = 0;
    /**
     * 播放view和流的映射
     */
    HashMap<String, ThunderPlayerView> mVideoViewMap;
    /**
     * 流和缩放模式的映射
     */
    HashMap<String, Integer> mVideoScaleModeMap;
    /**
     * 是否混合模式
     */
    private boolean bMixMode = false;

    /**
     * Snapshot of the publish settings last applied, returned by startEncodeVideo,
     * updatePublishVideoConfig and setOrientation. encodeBitrate holds mBitRate divided by 1000.
     * encodeType is 0 for the H264 encoders and 1 for the H265 ones. orientation is 1 for
     * landscape and 0 for portrait.
     */
    private static class YVideoPublishVideoConfig{
        int encodeFrameRate;
        int encodeBitrate;
        int encodeResolutionWidth;
        int encodeResolutionHeight;
        int encodeType;
        boolean bHardwareEncoder;
        int playType;
        int mode;
        boolean bLowLatency;
        boolean bMirrorFrontCamera;
        int orientation;
        /**
         * Leaves playType, bLowLatency, bMirrorFrontCamera and orientation at their defaults; both
         * callers set every field right after construction.
         */
        public YVideoPublishVideoConfig(int encodeFrameRate,int encodeBitrate,int encodeResolutionWidth,int encodeResolutionHeight,
                                        int encodeType,boolean bHardwareEncoder,int mode) {
            this.encodeFrameRate = encodeFrameRate;
            this.encodeBitrate = encodeBitrate;
            this.encodeResolutionWidth = encodeResolutionWidth;
            this.encodeResolutionHeight = encodeResolutionHeight;
            this.encodeType = encodeType;
            this.bHardwareEncoder = bHardwareEncoder;
            this.mode =mode;
        }

        @Override
        public String toString() {
            return encodeResolutionWidth + "x" + encodeResolutionHeight + "@" + encodeFrameRate + " " + encodeBitrate + " hard:" + bHardwareEncoder
                + " mode:" + this.mode;
        }
    }
    /**
     * Created on the first successful publish in startEncodeVideo or updatePublishVideoConfig and
     * then updated in place; no shown code sets it back to null.
     */
    private YVideoPublishVideoConfig mCurrentVideoConfig = null;

    /**
     * Publish states: startPreview sets PREVIEW, startEncodeVideo sets ENCODE, stopEncodeVideo
     * goes back to PREVIEW, and stopPreview on the default camera sets NONE.
     */
    static public final int YYPUBLISH_VIDEO_STATE_NONE = 0;
    static public final int YYPUBLISH_VIDEO_STATE_PREVIEW = 1;
    static public final int YYPUBLISH_VIDEO_STATE_ENCODE = 2;
    /**
     * Transitions into a wrong state are only logged and then applied anyway, so this always holds
     * the last requested state.
     */
    private int mVideoPublishState = 0;

    private VideoConfigManager mVideoConfigManager;
    private Handler mUiHandler = null;
    private OrangeFilterWrapper mOrangeFilterWrapper;
    private ThunderVideoCapture mCapture;
    private Map<String, WeakReference> mPlayViewAndStreamKeyMap = new HashMap<>();

    public ThunderVideoEngineImp() {
        YYVideoCodec.testVideoEncoderCrash();
    }

    /**
     * Must be called before any playback or publish method, since those read the maps, mPublisher,
     * mVideoConfigManager and mUiHandler created here. The handler is bound to the main looper so
     * that view work can be posted to the UI thread.
     */
    public void init() {
        mVideoViewMap = new HashMap<>();
        mVideoScaleModeMap = new HashMap<>();
        mPublisher = VideoPublish.getInstance();
        mVideoConfigManager = VideoConfigManager.instance();
        YYVideoLibMgr.instance().setVideoInfoListener(new ThunderVideoPlayListener(YYVideoLibMgr.instance().getAppContext(),this));
        mUiHandler = new Handler(Looper.getMainLooper());
        ThunderVideoConfig videoConfig = new ThunderVideoConfig();
        videoConfig.AsyncLoad();
    }

    /**
     * Neither method keeps state; both report success unconditionally.
     */
    public boolean startVideoEngine() {
        return true;
    }

    public boolean stopVideoEngine() {
        return true;
    }

    /**
     * Relinks the stream only when the view type that the config manager maps from playViewType
     * differs from the view's current type. For example, if the mapping gives 1 and the view is
     * type 0, the stream is unlinked, setDecodeType rebuilds the view, and the stream is linked
     * again. A mapped value other than 0 or 1 also takes the relink path.
     */
    public void updatePlayVideoStream(String sid, long streamId, int playViewType) {
        ThunderPlayerView playerView = mVideoViewMap.get(sid);
        if (playerView == null) {
            ThunderLog.warn("yvideo-Java", "updatePlayVideoStream: cann't find video view for stream:%s", sid);
            return;
        }

        // The condition is true, and nothing changes, only when the mapped type and the view type
        // are both 0 or both 1.
        if (!((mVideoConfigManager.getPlayViewTypeFromStream(playViewType) == 0 && playerView.getViewType() == 0)
            || (mVideoConfigManager.getPlayViewTypeFromStream(playViewType) == 1 && playerView.getViewType() == 1))) {
            ThunderLog.info("yvideo-Java", "updatePlayVideoStream unlink stream:%s-%d", sid, streamId);
            playerView.unLinkFromStream(streamId);
            setDecodeType(sid, playViewType);
            ThunderLog.info("yvideo-Java", "updatePlayVideoStream link stream:%s, %d", sid, streamId);
            playerView.linkToStream(streamId);
        } else
            ThunderLog.info("yvideo-Java", "updatePlayVideoStream unchange stream:%s-%d - %d", sid, streamId, playViewType);
    }

    public boolean H265PlaySupport() {
        if (mVideoConfigManager == null) return false;
        ThunderLog.info("ThunderVideoEngineImp", "H265PlaySupport " + mVideoConfigManager.H265PlaySupport());
        return mVideoConfigManager.H265PlaySupport();
    }

    /**
     * Needs a prior startPlayVideoStream for sid; without a stored scale mode or view it returns
     * -1. It blocks the calling thread until the main thread has run prepareView, then applies the
     * stored scale mode. It returns 1 when the mapped surface view type is 1 and 0 otherwise.
     * Calling it on the main thread would wait forever, because the posted task could never run.
     */
    public int setDecodeType(String sid, int decodeType) {
        int surfaceViewType = mVideoConfigManager.getPlayViewTypeFromStream(decodeType);
        ThunderLog.info("ThunderVideoEngineImp", "setDecodeType streamKey " + sid + " type:" + decodeType);
        if (mVideoConfigManager == null) {
            ThunderLog.error("ThunderVideoEngineImp", "setDecodeType mVideoConfigManager == null!");
            return -1;
        }
        int scaleMode = mVideoScaleModeMap.get(sid) == null ? -1 : mVideoScaleModeMap.get(sid);
        if (scaleMode == -1) {
            ThunderLog.error("ThunderVideoEngineImp", "setDecodeType mVideoScaleModeMap can't find scaleMode in map :" + mVideoScaleModeMap.size());
            return -1;
        }
        ThunderPlayerView playerView = mVideoViewMap.get(sid);
        if (mVideoViewMap.get(sid) == null) {
            ThunderLog.error("ThunderVideoEngineImp", "setDecodeType mVideoScaleModeMap can't find view in map :" + mVideoViewMap.size());
            return -1;
        }

        // The latch makes prepareView finish before setScaleMode here, and before
        // updatePlayVideoStream links the stream to the rebuilt view.
        final CountDownLatch barrier = new CountDownLatch(1);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                playerView.prepareView(surfaceViewType);
                barrier.countDown();
            }
        });
        // If the wait is interrupted, the error is logged and the method goes on without knowing
        // whether prepareView ran.
        try {
            barrier.await();
        } catch (InterruptedException e) {
            ThunderLog.error("ThunderVideoEngineImp", "setDecodeType .barrier.await" + e.toString());
        }

        playerView.setScaleMode(scaleMode);
        ThunderLog.info("ThunderVideoEngineImp", sid + " setDecodeType success : scaleMode" + scaleMode + ", decodeType: " + surfaceViewType);
        return surfaceViewType != 1 ? 0 : 1;
    }
    /**
     * Without a config manager, both transcoding lookups return one of their inputs unchanged:
     * preview here and playType in the next method.
     */
    public int getVideoDecodeTranscoding(int preview) {
        if (mVideoConfigManager == null) {
            return  preview;
        }
        return mVideoConfigManager.getVideoDecodeTranscoding(preview);
    }
    public int getVideoEncodeTranscoding(int preview, int playType) {
        if (mVideoConfigManager == null) {
            return  playType;
        }
        return mVideoConfigManager.getVideoEncodeTranscoding(preview, playType);
    }
    /**
     * Native callback handle; while it is 0, encoded frames and render events are dropped instead
     * of being forwarded.
     */
    public void setVideoEngineCallBack(long callBack) {
        mCallBackPtr = callBack;
    }

    private native void onVideoEncodedFrame(long callBackPtr,byte[] encodeData,int encodeDataSize, long pts,long dts,int flag,int codecType,boolean bHardEncoder);

    /**
     * Maps the library encoder type to a native codec code and a hardware flag: codec 1 for H264
     * and 2 for H265. For example, HARD_ENCODER_H265 gives (2, true). SOFT_ENCODER_X264 falls to
     * the default branch and gives (1, false).
     */
    public void onEncodeFrameData(byte[] data,int dataSize,long pts,long dts,int flag,VideoEncoderType codecType) {
        int videoCodecType = 1;
        boolean bHardEncoder = false;
        switch (codecType) {
            case HARD_ENCODER_H264:
                videoCodecType = 1;
                bHardEncoder = true;
                break;
            case SOFT_ENCODER_H265:
                videoCodecType = 2;
                bHardEncoder = false;
                break;
            case HARD_ENCODER_H265:
                videoCodecType = 2;
                bHardEncoder = true;
                break;
            // DEFAULT and ERROR are logged and then sent as software H264.
            case DEFAULT:
            case ERROR:
                ThunderLog.warn("yvideo-Java", "unknown encoder type" + codecType.toString());
                videoCodecType = 1;
                break;
            default:
                videoCodecType = 1;
                break;
        }
        if (mCallBackPtr != 0) {
            onVideoEncodedFrame(mCallBackPtr, data, dataSize, pts, dts, flag, videoCodecType, bHardEncoder);
        }
    }

    /**
     * True only when mix mode is off and the attached capture is a ThunderDefaultCamera or a
     * subclass of it. The preview, stop and texture paths use it to choose between the library
     * camera and a custom capture.
     */
    private boolean isUsingDefaultCamera() {
        if(!bMixMode && mCapture instanceof ThunderDefaultCamera) {
            return true;
        }

        return false;
    }

    /**
     * Replaces any previous capture; passing null leaves none attached. A non-null object that is
     * not a ThunderVideoCapture fails the cast. startPreview, startEncodeVideo and setOrientation
     * read mCapture, so attach before calling them.
     */
    public void attachVideoCapture(Object videoCapture) {
        if (mCapture != null) {
            ThunderLog.info("yvideo-Java",  "detach capture: "+ mCapture.toString());
            mCapture = null;
        }

        if (videoCapture != null) {
            mCapture = (ThunderVideoCapture) videoCapture;
            ThunderLog.info("yvideo-Java", "attach capture: "+mCapture.toString());
        }
    }

    private CameraPreviewConfig getCameraPreviewConfigByType(int videoGearType, int deviceLevel) {
        CameraPreviewConfig config = mVideoConfigManager.getCameraPreviewConfigByType(videoGearType, deviceLevel);
        ThunderLog.info("ThunderVideoEngineImp", "getCameraPreviewConfigByType:"+config.toString());
        return config;
    }

    /**
     * Returns 0 when no config manager exists; startPreview passes the result on as the phone
     * performance level.
     */
    private int getBeautyLevelInCurrentConfig() {
        int config = 0;
        if (mVideoConfigManager != null) {
            config = mVideoConfigManager.getCurrentBeautifyLevel();
        }
        ThunderLog.info("ThunderVideoEngineImp", "getBeautyLevelInCurrentConfig:"+config);
        return config;
    }

    private VideoEncoderConfig getVideoEncoderConfigByType(int videoGearType, int deviceLevel) {
        VideoEncoderConfig config = mVideoConfigManager.getVideoEncodeConfigByType(videoGearType, deviceLevel);
        ThunderLog.info("ThunderVideoEngineImp", "getVideoEncoderConfigByType:"+config.toString());
        return config;
    }

    private boolean checkLowDelayByType(int videoGearType) {
        return mVideoConfigManager.checkLowDelayByType(videoGearType);
    }

    /**
     * Copies only the five capture fields into a new CameraPreviewConfig(0); every other field
     * keeps that constructor's defaults.
     */
    private CameraPreviewConfig toCamerePreviewConfig(ThunderPreviewConfig config) {
        CameraPreviewConfig mConfig = new CameraPreviewConfig(0);
        mConfig.mCaptureResolutionWidth = config.captureResolutionWidth;
        mConfig.mCaptureResolutionHeight = config.captureResolutionHeight;
        mConfig.mCameraPosition = config.cameraPosition;
        mConfig.mCaptureFrameRate = config.captureFrameRate;
        mConfig.mCaptureOrientation = config.captureOrientation;
        return mConfig;
    }

    /**
     * 录屏时返回当前视频配置；摄像头采集时仅在编码状态下返回更新后的视频配置，否则返回null
     * @param orientation 1为横屏，0为竖屏
     * @return
     */
    public YVideoPublishVideoConfig setOrientation(int orientation) {
        // Orientation handling depends on the attached capture. Screen capture is flipped by
        // restarting encoding. The camera path changes the capture config and then either updates
        // the preview or restarts encoding.
        ThunderLog.info("ThunderVideoEngineImp", " setOrientation "+ orientation);
        if (mCapture instanceof ThunderScreenCapture) {
            //屏幕录屏只支持先关闭编码后再次打开编码来改变视频横竖屏
            ThunderScreenCapture screenCapture = ((ThunderScreenCapture)mCapture);
            // While encoding, screen capture changes orientation only by restarting encoding. Nothing is restarted
            // when the requested orientation (1 landscape, 0 portrait) already matches.
            if ((screenCapture.isLandscap() && orientation != 1) ||
                (!screenCapture.isLandscap() && orientation != 0)) {
                // The restart happens only while encoding with a stored config, because the
                // restart needs the previous mirror, latency, playType and mode values.
                boolean bEncoding = mVideoPublishState == YYPUBLISH_VIDEO_STATE_ENCODE && mCurrentVideoConfig != null;
                if (bEncoding) {
                    stopEncodeVideo();
                }
                screenCapture.setIslandScape(orientation == 1);
                if (bEncoding) {
                    startEncodeVideo(mCurrentVideoConfig.bMirrorFrontCamera,mCurrentVideoConfig.bLowLatency,
                        mCurrentVideoConfig.playType,mCurrentVideoConfig.mode);
                }
            }

            return mCurrentVideoConfig;

        } else {
            // Any capture that is not a ThunderScreenCapture is cast to ThunderDefaultCamera here,
            // so any other capture type throws ClassCastException.
            ThunderDefaultCamera sdkCapture = (ThunderDefaultCamera)mCapture;
            ThunderPreviewConfig config = (ThunderPreviewConfig) sdkCapture.getCaptureConfig();
            if(orientation != config.captureOrientation) {
                config.captureOrientation = orientation;
                // Swaps width and height without a temporary variable. For example, 1280x720 gives
                // width 2000, then height 2000-720=1280, then width 2000-1280=720, which is
                // 720x1280.
                config.captureResolutionWidth += config.captureResolutionHeight;
                config.captureResolutionHeight = config.captureResolutionWidth - config.captureResolutionHeight;
                config.captureResolutionWidth -= config.captureResolutionHeight;
                sdkCapture.setCaptureConfig(config);
            }

            // In PREVIEW only the camera parameters change. In ENCODE, encoding is restarted, and
            // startEncodeVideo rederives the encode size and orientation from the new
            // captureOrientation.
            if(mVideoPublishState == YYPUBLISH_VIDEO_STATE_PREVIEW) {
                mPublisher.updateCameraPreviewParam(toCamerePreviewConfig(config));

            } else if(mVideoPublishState == YYPUBLISH_VIDEO_STATE_ENCODE) {
                stopEncodeVideo();

                mPublisher.updateCameraPreviewParam(toCamerePreviewConfig(config));

                startEncodeVideo(mCurrentVideoConfig.bMirrorFrontCamera, mCurrentVideoConfig.bLowLatency, mCurrentVideoConfig.playType,
                    mCurrentVideoConfig.mode);
            } else {
                ThunderLog.warn("ThunderVideoEngineImp","setOrientation wrong!");
            }

            // In ENCODE the restart already stored the new size, so swapping here as well would
            // undo it.
            if (mCurrentVideoConfig != null && mVideoPublishState != YYPUBLISH_VIDEO_STATE_ENCODE) {
                mCurrentVideoConfig.orientation  = orientation;
                // Same add/subtract swap for the stored encode size, applied when a config exists
                // outside ENCODE, where startEncodeVideo has not stored the new size. For example,
                // 720x1280 becomes 1280x720.
                mCurrentVideoConfig.encodeResolutionWidth += mCurrentVideoConfig.encodeResolutionHeight;
                mCurrentVideoConfig.encodeResolutionHeight = mCurrentVideoConfig.encodeResolutionWidth - mCurrentVideoConfig.encodeResolutionHeight;
                mCurrentVideoConfig.encodeResolutionWidth -= mCurrentVideoConfig.encodeResolutionHeight;
            }

            // The caller gets the config only in ENCODE; in PREVIEW or NONE the result is null
            // even though the stored snapshot may have been updated.
            return mVideoPublishState == YYPUBLISH_VIDEO_STATE_ENCODE ? mCurrentVideoConfig : null;

        }
    }

    /**
     * With the default camera, the preset for videoGearType and deviceLevel is combined with the
     * capture config's camera position and orientation, and preview starts on the given
     * ThunderPreviewView. The final frame rate and size are then written back so that
     * setOrientation and startEncodeVideo read them. With a custom capture, surface, gear and
     * level are ignored and only startCapture runs. Both paths set PREVIEW and return 0.
     */
    public int startPreview(Object surface, int videoGearType, int deviceLevel) {
        if (isUsingDefaultCamera()) {
            ThunderDefaultCamera sdkCapture = (ThunderDefaultCamera) mCapture;
            ThunderPreviewConfig configEx = (ThunderPreviewConfig) sdkCapture.getCaptureConfig();
            //设置机型性能等级
            mPublisher.setPhonePerformanceLevel(getBeautyLevelInCurrentConfig());
            //根据当前硬件视频参数等级获取不同的分辨率等设置
            CameraPreviewConfig config = getCameraPreviewConfigByType(videoGearType, deviceLevel);
            //使用采集配置中的镜头位置
            config.mCameraPosition = ((ThunderPreviewConfig) sdkCapture.getCaptureConfig()).cameraPosition;
            // Swaps only when landscape is requested and the preset is taller than it is wide; for
            // example, 720x1280 becomes 1280x720, while 1280x720 is kept.
            if (configEx.captureOrientation == 1
                && config.mCaptureResolutionWidth < config.mCaptureResolutionHeight) {
                //横屏时交换采集分辨率宽高
                config.mCaptureResolutionWidth += config.mCaptureResolutionHeight;
                config.mCaptureResolutionHeight = config.mCaptureResolutionWidth - config.mCaptureResolutionHeight;
                config.mCaptureResolutionWidth -= config.mCaptureResolutionHeight;
            }
            mPublisher.startPreviewWithView(((ThunderPreviewView)surface).getSurfaceView(),config,this);
            // The texture listener is registered only when the app supplied a camera data
            // callback; onTextureCallback then forwards each texture to it.
            if (sdkCapture.getCameraDataCallback() != null) {
                ThunderLog.info("yvideo-Java", "setTextureListener %s %s" ,sdkCapture.getCameraDataCallback().toString(), this.toString());
                mPublisher.setTextureListener(this);
            }

            // setPubFaceBeautyLevel uses this wrapper, so beauty calls made before the first
            // default-camera preview do nothing.
            mOrangeFilterWrapper = mPublisher.getOrangeFilterWrapperObject();

            // Writes the applied values back into the capture config, so a later setOrientation
            // swaps the actual capture size rather than the app's requested one.
            configEx.captureFrameRate = config.mCaptureFrameRate;
            configEx.captureResolutionHeight = config.mCaptureResolutionHeight;
            configEx.captureResolutionWidth = config.mCaptureResolutionWidth;
            sdkCapture.setCaptureConfig(configEx);

            mVideoPublishState = YYPUBLISH_VIDEO_STATE_PREVIEW;
            return 0;
        } else {
            // The capture is started with a publisher object whose two pushVideoData methods have
            // empty bodies.
            mCapture.startCapture(new ThunderPublisher.IVideoPublisher() {
                @Override
                public void pushVideoData(byte[] tbuffer, ThunderConstant.ThunderVideoEncodeType videoEncodeType, long tlen, long tPts) {

                }

                @Override
                public void pushVideoData() {

                }
            });
        }
        mVideoPublishState = YYPUBLISH_VIDEO_STATE_PREVIEW;
        return 0;
    }

    /**
     * Only the default camera can stop here; for a custom capture it returns -1 and the state
     * stays unchanged. Otherwise the state becomes NONE even when it was not PREVIEW.
     */
    public int stopPreview() {
        if (isUsingDefaultCamera()) {
            if(mVideoPublishState != YYPUBLISH_VIDEO_STATE_PREVIEW) {
                ThunderLog.info("yvideo-Java", "stopPreview videoState wrong:"+mVideoPublishState);
            }

            mVideoPublishState = YYPUBLISH_VIDEO_STATE_NONE;

            return mPublisher.stopPreview();
        }

        return -1;
    }

    /**
     * The mode argument is passed as the device level for the preset lookup. The stored mode,
     * however, comes from the config manager's current live level. For a landscape screen capture,
     * width and height are swapped unconditionally. For a landscape default camera, they are
     * swapped only when the preset is taller, so 720x1280 becomes 1280x720. Exact getClass()
     * comparison means subclasses of either capture type take neither branch.
     */
    public YVideoPublishVideoConfig startEncodeVideo(boolean bMirrorFrontCamera, boolean bLowLatency,int playType,int mode) {
        VideoEncoderConfig encodeConfig = getVideoEncoderConfigByType(playType, mode);
        if(mCapture.getClass() == ThunderScreenCapture.class &&
            ((ThunderScreenCapture)mCapture).isLandscap()) {
            //屏幕录制横屏时，交换编码宽高
            int width = encodeConfig.mEncodeWidth;
            encodeConfig.mEncodeWidth = encodeConfig.mEncodeHeight;
            encodeConfig.mEncodeHeight = width;
        } else
        if(mCapture.getClass() == ThunderDefaultCamera.class &&
            ((ThunderPreviewConfig)mCapture.getCaptureConfig()).captureOrientation == 1) {
            //横屏时推流分辨率切换为宽比高大
            if (encodeConfig.mEncodeWidth < encodeConfig.mEncodeHeight) {
                int width = encodeConfig.mEncodeWidth;
                encodeConfig.mEncodeWidth = encodeConfig.mEncodeHeight;
                encodeConfig.mEncodeHeight = width;
            }
        }
        // Low delay is decided by playType alone; bLowLatency is only logged and stored in the
        // snapshot.
        encodeConfig.mLowDelay = checkLowDelayByType(playType);
        ThunderLog.info("yvideo-Java", "startPublishVideo %dx%d %d %d %s %b %b",encodeConfig.mEncodeWidth,encodeConfig.mEncodeHeight,encodeConfig.mFrameRate,encodeConfig.mBitRate,
            encodeConfig.mEncodeType.name(),bMirrorFrontCamera,bLowLatency);
        mPublisher.enableMirror(bMirrorFrontCamera);

        // Screen capture needs its projection session before publishing starts; stopEncodeVideo
        // tears it down again.
        if(mCapture.getClass() == ThunderScreenCapture.class) {
            ThunderScreenCapture capture = (ThunderScreenCapture)mCapture;
            mPublisher.initScreenLiveSession(capture.getMediaProjection(), this, capture.isLandscap());
        }
        // 设置分辨率的修正参数
        mPublisher.setResolutionModifyConfigs(mVideoConfigManager.getCurrentModifyConfig(),
                                              mVideoConfigManager.getCurrentIntervalSecs());
        // Only a 0 result updates mCurrentVideoConfig; any other result returns the previous
        // snapshot, which may be null, and the state still becomes ENCODE below.
        if(mPublisher.startPublishVideo("general",null,encodeConfig) == 0) {
            boolean bHardwareEncoder = false;
            int encodeType = 0;
            // Encoder types not listed keep encodeType 0 and software.
            if(encodeConfig.mEncodeType == VideoEncoderType.HARD_ENCODER_H264) {
                bHardwareEncoder = true;
                encodeType = 0;
            } else if(encodeConfig.mEncodeType == VideoEncoderType.SOFT_ENCODER_X264) {
                encodeType = 0;
                bHardwareEncoder = false;
            } else if(encodeConfig.mEncodeType == VideoEncoderType.SOFT_ENCODER_H265) {
                encodeType = 1;
                bHardwareEncoder = false;
            } else if(encodeConfig.mEncodeType == VideoEncoderType.HARD_ENCODER_H265) {
                encodeType = 1;
                bHardwareEncoder = true;
            }
            // -1 when the config manager has no current live config.
            int videoLiveMode = mVideoConfigManager.getCurrentVideoLiveConfig() == null ? -1 : mVideoConfigManager.getCurrentVideoLiveConfig().videoLevel;
            if (mCurrentVideoConfig == null) {
                mCurrentVideoConfig = new YVideoPublishVideoConfig(encodeConfig.mFrameRate, encodeConfig.mBitRate / 1000,
                    encodeConfig.mEncodeWidth, encodeConfig.mEncodeHeight, encodeType, bHardwareEncoder, videoLiveMode);
            }

            mCurrentVideoConfig.bLowLatency = bLowLatency;
            mCurrentVideoConfig.bMirrorFrontCamera = bMirrorFrontCamera;
            mCurrentVideoConfig.playType = playType;
            mCurrentVideoConfig.mode = videoLiveMode;
            mCurrentVideoConfig.encodeFrameRate = encodeConfig.mFrameRate;
            // Divides by 1000 with integer truncation; for example, 1500999 becomes 1500.
            mCurrentVideoConfig.encodeBitrate   = encodeConfig.mBitRate/1000;
            mCurrentVideoConfig.encodeResolutionWidth = encodeConfig.mEncodeWidth;
            mCurrentVideoConfig.encodeResolutionHeight = encodeConfig.mEncodeHeight;
            mCurrentVideoConfig.bHardwareEncoder = bHardwareEncoder;
            mCurrentVideoConfig.encodeType = encodeType;
            // 1 only when strictly wider than tall: 1280x720 gives 1 and 720x1280 gives 0, and a
            // square size counts as 0.
            mCurrentVideoConfig.orientation = mCurrentVideoConfig.encodeResolutionWidth > mCurrentVideoConfig.encodeResolutionHeight ?
                1 : 0;

        }
        if(mVideoPublishState != YYPUBLISH_VIDEO_STATE_PREVIEW) {
            ThunderLog.info("yvideo-Java", "startPublishVideo videoState wrong:" + mVideoPublishState);
        }
        mVideoPublishState = YYPUBLISH_VIDEO_STATE_ENCODE;

        return mCurrentVideoConfig;
    }

    /**
     * Resets the manager's current live config before stopping, so a later encode start reads a
     * fresh live config. The state becomes PREVIEW whatever it was before, and the method always
     * returns 0.
     */
    public int stopEncodeVideo() {
        mVideoConfigManager.resetCurrentVideoLiveConfig();
        if(mVideoPublishState != YYPUBLISH_VIDEO_STATE_ENCODE) {
            ThunderLog.info("yvideo-Java", "stopEncodeVideo videoState wrong:"+mVideoPublishState);
        }

        mVideoPublishState = YYPUBLISH_VIDEO_STATE_PREVIEW;
        mPublisher.stopPublishVideo();

        // Pairs with initScreenLiveSession in startEncodeVideo and runs after publishing has
        // stopped.
        if (mCapture.getClass() == ThunderScreenCapture.class) {
            mPublisher.deInitScreenLiveSession();
        }
        return 0;
    }

    public void changeScreenLiveMode(boolean isLiveFullScreen, Object bitmap) {
        mPublisher.changeScreenLiveMode(isLiveFullScreen, (Bitmap) bitmap);
    }

    /**
     * Only records the view and scale mode under sid; the stream is bound later in
     * onVideoStreamArrive. Calling it again with the same sid overwrites both entries.
     */
    public int startPlayVideoStream(String sid, Object toView, int scaleType) {
        if (toView == null || sid == null || sid.isEmpty())
            return -1;
        ThunderPlayerView playerView = (ThunderPlayerView) toView;
        ThunderLog.info("yvideo-Java", "startPlayVideoStream " + sid + " scaleMode:" + scaleType);
        mVideoScaleModeMap.put(sid, scaleType);
        mVideoViewMap.put(sid, playerView);
        return 0;
    }

    /**
     * Unlinks right away but releases the view later on the main thread. The view entry is removed
     * while the scale mode entry stays, so a later setDecodeType for sid fails its view lookup.
     */
    public int stopPlayVideoStream(String sid) {
        ThunderPlayerView playerView = mVideoViewMap.get(sid);
        if (playerView == null)
            return -1;
        ThunderLog.debug("yvideo-Java", "stopPlayVideoStream" + sid);
        playerView.unLinkFromStream();
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                playerView.unPrepareView();
            }
        });
        mVideoViewMap.remove(sid);

        return 0;
    }

    /**
     * Changes only the scale mode. toView must equal the view already registered for sid; a
     * different view returns false and leaves the old registration in place.
     */
    public boolean updatePlayVideoView(String sid, Object toView, int scaleType) {
        if (toView == null || sid == null || sid.isEmpty())
            return false;
        ThunderPlayerView playerView = mVideoViewMap.get(sid);
        if (playerView == null)
            return false;

        if (!playerView.equals(toView)) {
            ThunderLog.warn("yvideo-Java", "may toView is change!");
            return false;
        }
        ThunderLog.debug("yvideo-Java","update play scale mode: " + scaleType);
        return playerView.setScaleMode(scaleType);
    }

    /**
     * Reads mCurrentVideoConfig right away, so a successful startEncodeVideo must come first. The
     * encoder preset is queried and pushed again only when playType or mode differs from the
     * snapshot. The mirror setting is applied separately, and only when it changes.
     */
    public YVideoPublishVideoConfig updatePublishVideoConfig(boolean bMirrorFrontCamera, boolean bLowLatency,int playType,int mode) {
        if (playType != mCurrentVideoConfig.playType || mode != mCurrentVideoConfig.mode) {
            VideoEncoderConfig encodeConfig = getVideoEncoderConfigByType(playType, mode);
            PublishVideoConfig videoCfg = new PublishVideoConfig();
            videoCfg.assign(encodeConfig);
            videoCfg.mLowDelay = checkLowDelayByType(playType);
            // A mismatch between the requested and computed low-delay flags is only logged; the
            // snapshot stores the computed value.
            if (videoCfg.mLowDelay != bLowLatency) {
                ThunderLog.info("yvideo-Java", "updatePublishVideoConfig %b :%d", bLowLatency, playType);
            }

            // 设置分辨率的修正参数
            mPublisher.setResolutionModifyConfigs(mVideoConfigManager.getCurrentModifyConfig(),
                                                mVideoConfigManager.getCurrentIntervalSecs());
            mPublisher.updatePublishVideoConfig(videoCfg);
            boolean bHardwareEncoder = false;
            int encodeType = 0;
            if (encodeConfig.mEncodeType == VideoEncoderType.HARD_ENCODER_H264) {
                bHardwareEncoder = true;
                encodeType = 0;
            } else if (encodeConfig.mEncodeType == VideoEncoderType.SOFT_ENCODER_X264) {
                encodeType = 0;
                bHardwareEncoder = false;
            } else if (encodeConfig.mEncodeType == VideoEncoderType.SOFT_ENCODER_H265) {
                encodeType = 1;
                bHardwareEncoder = false;
            } else if (encodeConfig.mEncodeType == VideoEncoderType.HARD_ENCODER_H265) {
                encodeType = 1;
                bHardwareEncoder = true;
            }
            int videoLiveMode = mVideoConfigManager.getCurrentVideoLiveConfig() == null ? -1 : mVideoConfigManager.getCurrentVideoLiveConfig().videoLevel;
            if (mCurrentVideoConfig == null) {
                mCurrentVideoConfig = new YVideoPublishVideoConfig(encodeConfig.mFrameRate, encodeConfig.mBitRate / 1000,
                    encodeConfig.mEncodeWidth, encodeConfig.mEncodeHeight, encodeType,bHardwareEncoder,videoLiveMode);
            }

            mCurrentVideoConfig.playType = playType;
            mCurrentVideoConfig.mode = videoLiveMode;
            mCurrentVideoConfig.encodeFrameRate = encodeConfig.mFrameRate;
            mCurrentVideoConfig.encodeBitrate   = encodeConfig.mBitRate/1000;
            mCurrentVideoConfig.encodeResolutionWidth = encodeConfig.mEncodeWidth;
            mCurrentVideoConfig.encodeResolutionHeight = encodeConfig.mEncodeHeight;
            mCurrentVideoConfig.bHardwareEncoder = bHardwareEncoder;
            mCurrentVideoConfig.encodeType = encodeType;
            // Orientation is copied from the capture config, which requires the attached capture's
            // config to be a ThunderPreviewConfig.
            mCurrentVideoConfig.orientation = ((ThunderPreviewConfig)mCapture.getCaptureConfig()).captureOrientation;
            mCurrentVideoConfig.bLowLatency = videoCfg.mLowDelay;
        }

        if (bMirrorFrontCamera != mCurrentVideoConfig.bMirrorFrontCamera) {
            mPublisher.enableMirror(bMirrorFrontCamera);
            mCurrentVideoConfig.bMirrorFrontCamera = bMirrorFrontCamera;
        }

        return mCurrentVideoConfig;
    }
    /**
     * Updates the stored capture config so that a later startPreview uses the same position, then
     * applies it to the running publisher.
     */
    public boolean setCameraPosition(int cameraPosition) {
        ((ThunderPreviewConfig)mCapture.getCaptureConfig()).cameraPosition = cameraPosition;
        return mPublisher.setCameraPosition(cameraPosition);
    }
    /**
     * Positions are truncated toward zero, so 10.7 becomes 10.
     */
    public int setPubWatermark(float posX, float posY,Object bitmap) {
        return mPublisher.setWatermark((Bitmap)bitmap,(int)posX,(int)posY);
    }
    /**
     * Does nothing until startPreview has fetched the filter wrapper; always returns 0.
     */
    public int setPubFaceBeautyLevel(float faceBeautyLevel) {
        if(mOrangeFilterWrapper != null) {
            mOrangeFilterWrapper.setBeautyParam(faceBeautyLevel);
        }

        return 0;
    }
    public int onVideoStreamArrive(String sid, long streamId) {
        ThunderPlayerView playerView = mVideoViewMap.get(sid);
        if (playerView == null) {
            ThunderLog.warn("yvideo-Java", "onVideoStreamArrive: cannot find video view for stream:%s", sid);
            return -1;
        }

        ThunderLog.info("yvideo-Java", "link stream:%s, %d", sid, streamId);
        playerView.linkToStream(streamId);

        return 0;
    }
    public int onVideoStreamStop(String sid, long streamId) {
        ThunderPlayerView playerView = mVideoViewMap.get(sid);
        if (playerView == null) {
            ThunderLog.warn("yvideo-Java", "onVideoStreamStop: cann't find video view for stream:%s", sid);
            return -1;
        }

        ThunderLog.info("yvideo-Java", "unlink stream:%s-%d", sid, streamId);
        playerView.unLinkFromStream(streamId);

        return 0;
    }
    public int onRequestIFrame() {
        mPublisher.requestEncodeIFrame();
        return 0;
    }
    /**
     * Converts kbps to the value passed to the publisher. The cast applies to bitrateKbps before
     * the multiply, so the product is computed in int; for example, 800 becomes 800000.
     */
    public int onDynamicBitrate(long bitrateKbps) {
        mPublisher.setNetworkBitrateSuggest((int)bitrateKbps*1000);
        return 0;
    }

    public String getAnchorHiidoStatInfo(long samplePts) {
        return VideoDataStat.getInstance().getAnchorVideoData(samplePts);
    }

    public String getAudienceHiidoStatInfo(long samplePts) {
        return VideoPlayerDataStat.getInstance().getAudienceVideoData(samplePts);
    }

    /**
     * The bitrate and unknown info types return 0; only frame rate and resolution are queried from
     * the player for this stream id.
     */
    public long getPlayRuntimeInfo(long sid, int infoType) {
        long ret = 0;
        switch (infoType) {
            case VIDEO_STAT_FPS:
                ret = VideoPlayer.getInstance().getPlayerInfo(sid, VideoPlayer.VideoPlayerInfoEnum.FRAME);
                break;
            case VIDEO_STAT_BITRATE:
                break;
            case VIDEO_STATE_RESOLUTION:
                ret = VideoPlayer.getInstance().getPlayerInfo(sid,VideoPlayer.VideoPlayerInfoEnum.RESOLUTION);
                break;
        }

        return ret;
    }

    public int getPublishRuntimeInfo(int infoType) {
        int ret = 0;
        switch (infoType) {
            case VIDEO_STAT_FPS:
                ret = mPublisher.getVideoPublishInfo(VideoPublish.VideoPublishInfoEnum.FRAME);
                break;
            case VIDEO_STAT_BITRATE:
                ret = mPublisher.getVideoPublishInfo(VideoPublish.VideoPublishInfoEnum.BITRATE);
                break;
            case VIDEO_STATE_RESOLUTION:
                ret = mPublisher.getVideoPublishInfo(VideoPublish.VideoPublishInfoEnum.RESOLUTION);
                break;
        }

        return ret;
    }

    /**
     * Always returns 0, including when no publisher exists and nothing is set.
     */
    public int setPublisherPtsAdjustVal(int i) {
        if(mPublisher != null) {
            ThunderLog.debug("yvideo-Java", "setPublisherPtsAdjustVal " + i);
            mPublisher.setDeltaYYPtsMillions(i);
        }

        return 0;
    }

    /**
     * Returns the input texture unchanged unless the default camera is in use and has a data
     * callback; in that case the callback's returned texture id is used.
     */
    public int onTextureCallback(int texture, int width, int height) {
        if(!isUsingDefaultCamera()) {
            return texture;
        }

        ThunderDefaultCamera sdkCapture = (ThunderDefaultCamera) mCapture;
        if (sdkCapture.getCameraDataCallback() == null) {
            return texture;
        }

        return sdkCapture.getCameraDataCallback().onTextureCallback(texture, width, height);
    }

    /**
     * Render events are forwarded to native code only once a callback handle has been set.
     */
    void onVideoRenderNotify(ArrayList<VideoRenderNotify> renders) {
        if (mCallBackPtr != 0)
            ThunderNative.onVideoRenderEvent(mCallBackPtr, renders);
    }

    public static String getVideoEngineVersion() {
        return "Android: 200.0.13&200.0.8";
    }


    /**
     * Only a lastErrorCount below 3 disables hardware decoding, for decoder types 1 and 2 and in
     * the config manager; higher counts are only logged.
     */
    void onHardwareDecodeErrorNotify(long streamID,long surfaceHandle,int lastErrorCount) {
        ThunderLog.info("yvideo-Java", "onHardwareDecodeErrorNotify %d", lastErrorCount);

        if(lastErrorCount < 3) {
            ThunderNative.enableHardwareDecoder(false, 1);
            ThunderNative.enableHardwareDecoder(false, 2);
            if (mVideoConfigManager != null) {
                mVideoConfigManager.disableHardDecode(true);
            }
        }
    }

    /**
     * Ignored when no publisher exists or nothing has been previewed or published (state NONE).
     */
    public void stopAndRecoverVideoEncode(boolean recover) {
        if (mPublisher != null && mVideoPublishState != YYPUBLISH_VIDEO_STATE_NONE)
            mPublisher.stopAndRecoverStream(recover);
    }
}
