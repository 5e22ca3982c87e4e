// Stand-in for the NetEase Yidun liveness SDK's shake detector: reads the accelerometer and tells
// its listeners when the device starts and stops shaking.
package com.netease.nis.alivedetected.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShakeDetector implements SensorEventListener {
    /** Acceleration beyond gravity, in m/s², that counts as shaking. */
    private static final float SHAKE_THRESHOLD = 3f;

    private final SensorManager sensorManager;
    private final List<OnShakeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean shaking;

    public interface OnShakeListener {
        void onShake(boolean isShaking);
    }

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void addListener(OnShakeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnShakeListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        boolean now = force > SHAKE_THRESHOLD;
        if (now != shaking) {
            shaking = now;
            for (OnShakeListener listener : listeners) {
                listener.onShake(now);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
