/*
 * A SurfaceView that opens the front camera, configures it, and passes NV21 preview frames to a
 * subclass through abstract callbacks. startPreview starts a shake detector and a "work"
 * HandlerThread, then opens the camera if none is held. Each preview frame is handed to that
 * thread, but a frame is dropped while another is still queued, and it is replaced by an onShaking
 * call while the device shakes. stopPreview releases the camera, then stops the detector and the
 * worker. Destroying the surface unregisters this view from its holder and stops the preview. The
 * camera, its cached parameters and the shaking flag are shared between the callbacks and the
 * worker.
 */
package com.netease.nis.alivedetected.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.utils.ErrorReporter;
import com.netease.nis.alivedetected.utils.ShakeDetector;
import com.netease.nis.basesdk.Logger;

import java.io.IOException;
import java.util.List;

public abstract class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, ShakeDetector.OnShakeListener {
    private final static String TAG = "CameraPreview";
    private final Context context;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Only the first surfaceChanged after construction is special: it notifies the subclass
     * without restarting the preview.
     */
    private boolean firstSurfaceChange = true;

    /**
     * 是否正在晃动
     */
    private boolean shaking;
    /**
     * Feeds the shaking flag through onShake; the flag is then read for every preview frame.
     */
    private ShakeDetector shakeDetector;

    /**
     * Bound to the "work" thread's looper, so the abstract onPreviewFrame runs there rather than
     * on the thread delivering camera callbacks.
     */
    private Handler frameHandler;
    private static final int MSG_FRAME = 11;
    private HandlerThread handlerThread;

    public CameraPreview(Context context) {
        super(context);
        this.context = context;
        initSurfaceHolder();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSurfaceHolder();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSurfaceHolder();
    }

    /**
     * 开启相机回调
     *
     * @param isSuccess 相机是否打开成功
     */
    public abstract void onCameraOpened(boolean isSuccess);

    /**
     * 预览时的数据回调
     *
     * @param camera           android的Camera对象
     * @param data             nv21的图像数据
     * @param previewPicWidth  相机的预览宽
     * @param previewPicHeight 相机的预览高
     */
    public abstract void onPreviewFrame(Camera camera, byte[] data, int previewPicWidth, int previewPicHeight);

    /**
     * 检测到用户手机抖动时回调
     */
    public abstract void onShaking();

    /**
     * 准备执行 preview 时回调
     */
    public abstract void onPreviewStarting();

    /**
     * 完全停止 preview 时回调
     */
    public abstract void onPreviewStopped();

    /**
     * Surface 发生改变时回调
     */
    public abstract void onSurfaceChanged();

    /**
     * Surface 可用时回调
     */
    public abstract void onSurfaceAvailable();

    /**
     * Surface 停止使用时回调
     */
    public abstract void onSurfaceReleased();

    private void initSurfaceHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    private void openCamera() {
        // Releasing first ensures this view holds at most one Camera.
        releaseCamera();
        int frontCameraId = CameraHelper.findFrontCameraId();
        try {
            // findFrontCameraId may return -1. Whatever RuntimeException open throws is reported
            // together with that id, and the subclass is told the open failed.
            camera = Camera.open(frontCameraId);
            Logger.d(TAG, "frontCameraId:" + frontCameraId);
        } catch (RuntimeException e) {
            // 相机打开失败
            ErrorReporter.getInstance().report("7", AliveDetector.getInstance().getToken(),"", e.getMessage()+frontCameraId,"");
            Logger.e(TAG, "open camera failed:" + e.getMessage());
            onCameraOpened(false);
            return;
        }

        // Success is reported before the parameters and preview are set, so the subclass hears of
        // it even if those later steps fail.
        onCameraOpened(true);

        try {
            CameraHelper.setCameraDisplayOrientation(getContext(), frontCameraId, camera);
            cameraParameters = camera.getParameters();
            List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
            // Uses the measured size in portrait mode. If the view is still 0x0, the ratio is
            // 0/0.0 = NaN, so no ratio comparison passes and the height fallback picks the size
            // with the smallest height.
            Camera.Size choosePicSize = CameraHelper.chooseCameraSize(sizes, true, getMeasuredWidth(), getMeasuredHeight());
            if (choosePicSize != null) {
                Logger.d(TAG, "surfaceView width:" + getWidth() + " surfaceView height:" + getHeight() + " choose width:" + choosePicSize.width + " choose height:" + choosePicSize.height);
                cameraParameters.setPreviewSize(choosePicSize.width, choosePicSize.height);
            }
            List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else {
                Logger.d("不支持自动对焦");
            }
            // NV21 is the format that the abstract onPreviewFrame documents for its data.
            cameraParameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            // A failure anywhere in this block is reported, yet the preview still starts with
            // whatever parameters the camera already had.
            ErrorReporter.getInstance().report("7", AliveDetector.getInstance().getToken(),"", "setParameters"+e.getMessage(),"");
            e.printStackTrace();
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            ErrorReporter.getInstance().report("7", AliveDetector.getInstance().getToken(),"", "setPreviewDisplay"+e.getMessage(),"");
            Logger.e(TAG, "setPreviewDisplay failed:" + e.getMessage());
            // On failure the camera stays open without a running preview until releaseCamera runs.
            return;
        }

        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void refreshCamera() {
        // Restarts the preview on the same holder after a surface change, and does nothing until a
        // camera is open. A failing stopPreview is only logged, so the restart is still attempted.
        if (surfaceHolder.getSurface() == null || camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Logger.e(TAG, "refreshCamera:" + e.getMessage());
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Logger.e(TAG, "refreshCamera:" + e.getMessage());
        }

    }

    /**
     * Each teardown step has its own try, so a failure in one step does not skip release. The
     * callback is cleared first so that no frame arrives mid-teardown. Nulling the field lets a
     * later startPreview open the camera again.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            try {
                camera.stopPreview();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            try {
                camera.release();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            camera = null;
        }
    }

    /**
     * Reads fresh parameters from the camera, unlike the cameraParameters cached at open. Returns
     * null when no camera is open.
     */
    public Camera.Parameters getParameters() {
        if (camera != null) {
            return camera.getParameters();
        } else {
            return null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive before startPreview has created the worker are ignored.
        if (data == null || frameHandler == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        Message msg = Message.obtain();
        msg.what = MSG_FRAME;
        msg.setData(bundle);

        // 判断子线程的存活
        if (handlerThread == null || !handlerThread.isAlive() || handlerThread.isInterrupted()) {
            return;
        }
        // 队列中已有待处理的帧时丢弃当前帧
        if (frameHandler.hasMessages(MSG_FRAME)) {
            return;
        }

        // While the flag stays set, every arriving frame calls onShaking instead, so the subclass
        // is notified once per frame.
        if (!shaking) {
            frameHandler.sendMessage(msg);
        } else {
            Logger.i("手机抖动，请保持稳定");
            onShaking();
        }
    }

    @Override
    public void onShake(boolean isShaking) {
        this.shaking = isShaking;
    }

    public void startPreview() {
        Logger.d(TAG, "==============startPreview==============");
        // A second start without a stop first ends the earlier detector and worker
        if (shakeDetector != null) {
            shakeDetector.removeListener(this);
            shakeDetector.stop();
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (context != null) {
            shakeDetector = new ShakeDetector(context);
            shakeDetector.addListener(this);
            shakeDetector.start();
        }

        // Runs before the worker thread and the camera exist.
        onPreviewStarting();

        handlerThread = new HandlerThread("work");
        handlerThread.start();

        frameHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    Bundle data = msg.getData();
                    if (data.containsKey("data")) {
                        byte[] byteArray = data.getByteArray("data");
                        if (byteArray != null) {
                            // Runs on the worker and reads camera and cameraParameters when the
                            // message is handled. If the camera failed to open, the parameters are
                            // null, and the resulting exception is caught and logged.
                            onPreviewFrame(camera, byteArray, cameraParameters.getPreviewSize().width, cameraParameters.getPreviewSize().height);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        };

        // A camera that is already open is kept, so a repeated start renews only the worker and
        // the shake detector.
        if (camera == null) {
            openCamera();
        }
    }

    public void stopPreview() {
        Logger.d(TAG, "==============stopPreview==============");

        // The camera is released first so that no new frames are posted while the worker shuts
        // down.
        releaseCamera();

        if (shakeDetector != null) {
            shakeDetector.removeListener(this);
            shakeDetector.stop();
        }

        if (handlerThread != null) {
            // Pending frames are discarded. onPreviewStopped fires only once a worker has been
            // created; handlerThread is never cleared, so each later stopPreview fires it again.
            handlerThread.quit();
            handlerThread.interrupt();
            frameHandler.removeCallbacksAndMessages(null);
            onPreviewStopped();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "==============surfaceChanged==============");

        // Later surface changes restart the preview on the same holder.
        if (!firstSurfaceChange) {
            refreshCamera();
        }

        onSurfaceChanged();
        firstSurfaceChange = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, "==============surfaceCreated==============");

        onSurfaceAvailable();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(TAG, "==============surfaceDestroyed==============");

        // With the callback removed, this view receives no further events from this holder, so a
        // recreated surface does not reach surfaceCreated here.
        holder.removeCallback(this);
        stopPreview();

        onSurfaceReleased();
    }
}
