/*
 * Turns accelerometer and magnetometer readings into a compass heading. Each event is folded into
 * a running average for its sensor. The two averages are combined into a rotation matrix, whose
 * azimuth in degrees is shifted by an optional offset, wrapped and passed to the
 * OrientationListener. Callers register the sensors to start events and unregister them to stop.
 */
package com.melnotia.maimai.quran.compass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.melnotia.maimai.utils.ToastUtils;

public class CompassSensorListener implements SensorEventListener {
    private static final String TAG = CompassSensorListener.class.getSimpleName();

    /**
     * getDefaultSensor returns null when the device has no sensor of that type.
     */
    public CompassSensorListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Registers both sensors at game rate. If the package manager reports no accelerometer or no
     * compass feature, both are removed again and a toast is shown.
     */
    public void registerSensors(Context context) {
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer,
                SensorManager.SENSOR_DELAY_GAME);

        PackageManager packageManager = context.getPackageManager();
        boolean gyroExists = packageManager
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

        boolean compassExists = packageManager
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        if (!gyroExists || !compassExists) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magnetometer);

            Log.e(TAG, "Device don't have enough sensors");
            ToastUtils.show("Device don't have enough sensors");
        }
    }

    public void unregisterSensors() {
        sensorManager.unregisterListener(this);
    }

    public void setAzimuthOffset(float azimuthOffset) {
        this.azimuthOffset = azimuthOffset;
    }

    /**
     * Sets the offset back to zero, so headings come straight from the sensors.
     */
    public void resetAzimuthOffset() {
        this.setAzimuthOffset(0);
    }

    public void setOrientationListener(OrientationListener listener) {
        this.orientationListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Locked on this listener because the averaged arrays and matrices are shared across
        // events.
        synchronized (this) {
            // Low-pass filter weight: each new reading counts 3%. A step from 0 to 100 on one axis
            // reads 3 after one event and about 26 after ten.
            final float alpha = 0.97f;

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues[0] = alpha * accelerometerValues[0] + (1 - alpha)
                        * event.values[0];
                accelerometerValues[1] = alpha * accelerometerValues[1] + (1 - alpha)
                        * event.values[1];
                accelerometerValues[2] = alpha * accelerometerValues[2] + (1 - alpha)
                        * event.values[2];
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagneticValues[0] = alpha * geomagneticValues[0] + (1 - alpha)
                        * event.values[0];
                geomagneticValues[1] = alpha * geomagneticValues[1] + (1 - alpha)
                        * event.values[1];
                geomagneticValues[2] = alpha * geomagneticValues[2] + (1 - alpha)
                        * event.values[2];
            }

            // getRotationMatrix fails while the averages give no usable gravity, for example
            // before any accelerometer event, when all three values are zero. In that case no
            // heading is sent.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix,
                    inclinationMatrix, accelerometerValues, geomagneticValues);
            if (success) {
                float[] values = new float[3];
                SensorManager.getOrientation(rotationMatrix, values);
                // values[0] is the azimuth in radians, so after toDegrees it lies between -180 and
                // 180. Adding 360 before the remainder keeps typical values positive, so -90 with
                // no offset becomes 270.
                float azimuth = (float) Math.toDegrees(values[0]); // orientation
                azimuth = (azimuth + azimuthOffset + 360) % 360;

                // Without a listener, events still update the averages, but the heading is
                // dropped.
                if (orientationListener != null) {
                    orientationListener.onOrientationChanged(azimuth);
                }
            }

        }
    }

    public interface OrientationListener {
        public void onOrientationChanged(float azimuth);
    }

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Running averages start at zero and persist across events. The two matrices are reused as
     * output buffers for getRotationMatrix.
     */
    private float[] accelerometerValues = new float[3];
    private float[] geomagneticValues = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];

    private float azimuthOffset;
    private OrientationListener orientationListener;
}
