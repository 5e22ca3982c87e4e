/*
 * Drives CameraPreview through a subclass that records each callback as a string in events, so
 * that the order of callbacks can be compared as one text. The first test registers a back and a
 * front camera with ShadowCamera and sizes the view at 480 by 640. It then checks the camera
 * choice, display orientation, preview shape, frame dropping while shaking, and release on stop.
 * The second checks that starting twice and stopping once leaves no sensor listener behind.
 */
package com.netease.nis.alivedetected.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The liveness view's preview on Robolectric's camera: the camera helper finds the front camera,
 * turns the picture upright and picks the preview size of the view's shape; frames reach the
 * view off the main thread, none while the phone shakes.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    /**
     * Frames reach onPreviewFrame off the main thread, so the latch lets the test wait for the
     * first frame, and camera is volatile so that the test thread sees it.
     */
    static final class Preview extends CameraPreview {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch frame = new CountDownLatch(1);
        volatile Camera camera;

        Preview(Context context) {
            super(context);
        }

        @Override
        public void onCameraOpened(boolean isSuccess) {
            events.add("opened " + isSuccess);
        }

        @Override
        public void onPreviewFrame(Camera camera, byte[] data, int width, int height) {
            this.camera = camera;
            events.add("frame " + data.length + " " + width + "x" + height);
            frame.countDown();
        }

        @Override
        public void onShaking() {
            events.add("shaking");
        }

        @Override
        public void onPreviewStarting() {
            events.add("starting");
        }

        @Override
        public void onPreviewStopped() {
            events.add("stopped");
        }

        @Override
        public void onSurfaceChanged() {
        }

        @Override
        public void onSurfaceAvailable() {
        }

        @Override
        public void onSurfaceReleased() {
        }
    }

    @Test
    public void theFrontCameraPreviewsUprightInTheViewsShape() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Id 0 is the back camera and id 1 the front one, so a last opened id of 1 shows that the
        // front camera was picked over the first index.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Preview preview = new Preview(activity);
        // Camera preview sizes are landscape, so this portrait view, 480 by 640, matches a 4:3
        // size. For example, 640x480 satisfies the check below: 4 * 480 = 3 * 640 = 1920.
        preview.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));

        preview.startPreview();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Size size = preview.getParameters().getPreviewSize();
        preview.onShake(true);
        // This 12-byte frame arrives while shaking and must not reach onPreviewFrame; only the
        // 16-byte frame after onShake(false) shows up in events.
        preview.onPreviewFrame(new byte[12], null);
        preview.onShake(false);
        preview.onPreviewFrame(new byte[16], null);
        assertTrue(preview.frame.await(5, TimeUnit.SECONDS));
        Camera camera = preview.camera;
        preview.stopPreview();

        assertEquals("[starting, opened true, shaking, frame 16 " + size.width + "x" + size.height + ", stopped]",
                preview.events.toString());
        // For a front camera mounted at 270 on an unrotated display, the usual front-camera
        // formula gives (360 - (270 + 0) % 360) % 360 = 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals(4 * size.height, 3 * size.width);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aSecondStartWithoutAStopEndsTheFirstsShakeWatch() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer no shake listener would ever be registered, and the
        // empty-listener check would pass trivially.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Preview preview = new Preview(activity);

        preview.startPreview();
        preview.startPreview();
        preview.stopPreview();

        // Two starts and one stop leave no listener, so the second start must end the shake watch
        // of the first.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
