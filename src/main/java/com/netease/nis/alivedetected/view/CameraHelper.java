/*
 * Static helpers for a front-camera preview: they find the front camera's id and mounting angle,
 * rotate the preview to match the display, and pick a preview size whose aspect ratio fits a view.
 * chooseCameraSize works on the old Camera.Size list and is the one CameraPreview uses when
 * opening the camera. chooseSize works on android.util.Size arrays, keeps only even-sided
 * landscape sizes between 640x480 and 1920x1080 pixels, and falls back to 640x480. No method keeps
 * state between calls.
 */
package com.netease.nis.alivedetected.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.nis.basesdk.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraHelper {

    private CameraHelper() {
    }

    /**
     * 查找前置相机
     */
    public static int findFrontCameraId() {
        // -1 means no front camera was found. If several front cameras exist, the lowest index
        // wins because the loop breaks on the first match.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }


    /**
     * 获取前置摄像头的角度
     */
    public static int getCameraOrientation() {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        int frontCamera = findFrontCameraId();
        // With no front camera the info is never filled in, so the returned angle is whatever a
        // freshly constructed CameraInfo holds.
        if (frontCamera != -1) {
            Camera.getCameraInfo(frontCamera, info);
        }
        return info.orientation;
    }


    /**
     * 图像旋转角度的计算公式
     * 前置: (360 - (Angle + rotateDegree) % 360) % 360
     * 后置: (Angle - rotateDegree + 360) % 360
     */
    public static void setCameraDisplayOrientation(Context context, int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getRotation returns a Surface.ROTATION_* constant rather than degrees, so the switch
        // converts it; any other value leaves degrees at 0.
        int rotateDegree = display.getRotation();
        int degrees = 0;
        switch (rotateDegree) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result = 0;
        // Worked values for the front formula: orientation 270 at ROTATION_0 gives (360 - 270) %
        // 360 = 90, and at ROTATION_90 gives (360 - 0) % 360 = 0. For a back camera, orientation
        // 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        Logger.i("preview", "result is" + result);
        camera.setDisplayOrientation(result);
    }

    /**
     * 获取宽高最匹配的前置摄像头分辨率
     *
     * @param sizes             相机支持的预览尺寸
     * @param isPortrait 是否竖屏 （尽可能满足SurfaceView全屏）
     * @param surfaceViewWidth  控件宽度
     * @param surfaceViewHeight 控件高度
     * @return 横屏或者竖屏最适合的相机尺寸
     */
    public static Camera.Size chooseCameraSize(List<Camera.Size> sizes, boolean isPortrait, int surfaceViewWidth, int surfaceViewHeight) {

        // A null list returns null. An empty list also ends with null, because neither loop below
        // assigns a size.
        if (null == sizes) {
            return null;
        }

        //根据分辨率大小降序排列
        Collections.sort(sizes, (lhs, rhs) -> {
            return rhs.width * rhs.height - lhs.width * lhs.height;
        }); // CameraSize 尺寸包含宽高

        logCameraSizes(sizes);

        int width, height;
        // In portrait, the view's height takes the width slot, so the ratio is the long side over
        // the short side, like the camera sizes compared against it. Example: a 1080x1920 portrait
        // view gives width 1920, height 1080 and a ratio of about 1.778.
        if (isPortrait) {
            width = surfaceViewHeight;
            height = surfaceViewWidth;
        } else {
            width = surfaceViewWidth;
            height = surfaceViewHeight;
        }

        //再找最佳尺寸
        double DEFAULT_DIFF = 0.2;
        double minDiff = DEFAULT_DIFF;
        double ratio = width / ((double) height);
        Camera.Size closePreviewSize = null;
        double diffRatio;
        // An exact ratio match returns at once; otherwise the closest ratio within 0.2 is kept.
        // With a ratio of 1.778, a 1280x720 size returns immediately, while 1440x1080 (ratio
        // 1.333, difference 0.444) is never kept.
        for (Camera.Size size : sizes) {
            diffRatio = ((double) size.width) / size.height - ratio;
            if (Math.abs(diffRatio) == 0) {
                return size;
            }
            if (Math.abs(diffRatio) < minDiff) {
                minDiff = Math.abs(diffRatio);
                closePreviewSize = size;
            }
        }

        //没有找到合适的，继续找，按照高度求差值最小，高度差值最小
        if (null == closePreviewSize) {
            // Reached only when no size came within 0.2 of the ratio. The size whose height is
            // nearest the target height wins; for a target of 1080, 1088 beats 960.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    closePreviewSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return closePreviewSize;
    }

    private static void logCameraSizes(List<Camera.Size> sizes) {
        for (Camera.Size size : sizes) {
            Logger.d("CameraPreview", "camera support size width:" + size.width + " height:" + size.height);
        }
    }

    public static Size chooseSize(android.util.Size[] sizes, int viewWidth, int viewHeight) {
        if (sizes == null || sizes.length == 0) {
            return new Size(640, 480);
        }

        List<android.util.Size> sizeList = Arrays.asList(sizes);
        ArrayList<android.util.Size> cameraSizes = new ArrayList<>(sizeList);
        // The comparator returns 0 for every pair, so candidates are visited in the array's
        // original order.
        Collections.sort(cameraSizes, new Comparator<android.util.Size>() {
            @Override
            public int compare(android.util.Size o1, android.util.Size o2) {
                return 0;
            }
        });

        android.util.Size bestSize = null;
        double bestDiffRatio = -1;

        // 控件的长边与短边之比
        double ratio;
        // The ratio is the long side over the short side whatever the view's orientation; for
        // example, a 1080x2340 view gives about 2.167.
        if (viewWidth > viewHeight) {
            ratio = viewWidth / (double) viewHeight;
        } else {
            ratio = viewHeight / (double) viewWidth;
        }

        Iterator<android.util.Size> iterator = cameraSizes.iterator();
        // 过滤不合适的尺寸，并找出比例最接近的尺寸
        while (iterator.hasNext()) {
            android.util.Size size = iterator.next();
            int width = size.getWidth();
            int height = size.getHeight();
            int area = width * height;
            // Filter examples: 1280x720 (921,600 pixels) passes, 320x240 and 2560x1440 are removed
            // for area, 720x1280 is removed as taller than wide, and 1281x720 is removed for an
            // odd side.
            if (area < 640 * 480) { // 4:3
                iterator.remove();
                continue;
            }
            if (area > 1920 * 1080) { // 16:9
                iterator.remove();
                continue;
            }
            // Height not greater than width
            if (height > width) {
                iterator.remove();
                continue;
            }
            // Make sure it can be divisible by 2
            if (height % 2 != 0 || width % 2 != 0) {
                iterator.remove();
                continue;
            }
            double diffRatio;
            if (size.getWidth() > size.getHeight()) {
                diffRatio = Math.abs(size.getWidth() / (double) size.getHeight() - ratio);
            } else {
                diffRatio = Math.abs(size.getHeight() / (double) size.getWidth() - ratio);
            }

            // 首个比例差不超过 0.25 的尺寸
            if (bestDiffRatio == -1 && diffRatio <= 0.25) {
                bestSize = size;
                bestDiffRatio = diffRatio;
                continue;
            }

            // 比例差更小时替换
            if (bestDiffRatio >= diffRatio) {
                bestDiffRatio = diffRatio;
                bestSize = size;
            }
        }

        // When no size survives the filters, or none comes within 0.25, the method returns
        // 640x480.
        if (bestSize != null) {
            return new Size(bestSize.getWidth(), bestSize.getHeight());
        } else {
            return new Size(640, 480);
        }
    }
}
