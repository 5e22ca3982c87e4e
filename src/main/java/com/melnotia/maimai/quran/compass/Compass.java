/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and pushes it to
 * a CompassListener. The constructor looks up both default sensors. registerSensors starts
 * delivery at game rate, and undoes it with a log entry and a toast when the device lacks either
 * sensor feature. unregisterSensors stops delivery. Each reading is low-pass filtered into the
 * shared gravity or geomagnetic array, then both arrays are combined into a rotation matrix and an
 * azimuth shifted by the current offset.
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

public class Compass implements SensorEventListener {
    private static final String logTag = Compass.class.getSimpleName();

    private CompassListener listener;

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;

    /**
     * Filtered readings that start at zero. While either array is still all zero,
     * getRotationMatrix fails and no heading is produced.
     */
    private float[] gravityValues = new float[3];
    private float[] geomagneticValues = new float[3];

    //smooth factor
    private static final float SENSOR_SMOOTH_SF = 0.97f;

    /**
     * Degrees added to every computed azimuth before wrapping; zero until set.
     */
    private float azimuthOffset;
    /**
     * Reused 3x3 output buffers for getRotationMatrix, so no matrices are allocated per event.
     */
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Registers both listeners first, then checks the device features; when either feature is
     * missing it unregisters both again and warns through the log and a toast.
     */
    public void registerSensors(Context context) {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);

        PackageManager packageManager = context.getPackageManager();
        boolean accelerometerPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        boolean magnetometerPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        if (!accelerometerPresent || !magnetometerPresent) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magnetometer);
            Log.e(logTag, "Device don't have enough sensors");
            ToastUtils.show("Device don't have enough sensors");
        }
    }

    /**
     * Removes this listener from every sensor it was registered for, covering both the
     * accelerometer and the magnetometer.
     */
    public void unregisterSensors() {
        sensorManager.unregisterListener(this);
    }

    public void setAzimuthOffset(float offset) {
        this.azimuthOffset = offset;
    }

    /**
     * Same as setAzimuthOffset(0), so headings become the plain wrapped azimuth.
     */
    public void resetAzimuthOffset() {
        this.setAzimuthOffset(0.0f);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }


    //region SensorEventListener
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Serialises updates, so the filtered arrays and reused matrices are not changed while a
        // heading is being computed from them.
        synchronized (this) { //wait here... no more calls while I am not done...
            //smooth gravity
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Exponential smoothing: each value keeps 97% of its old value and takes 3% of the
                // new reading. For example, old 0 and reading 9.8 give 0.294, so it takes many
                // events to converge.
                gravityValues[0] = SENSOR_SMOOTH_SF * gravityValues[0] + (1 - SENSOR_SMOOTH_SF) * event.values[0];
                gravityValues[1] = SENSOR_SMOOTH_SF * gravityValues[1] + (1 - SENSOR_SMOOTH_SF) * event.values[1];
                gravityValues[2] = SENSOR_SMOOTH_SF * gravityValues[2] + (1 - SENSOR_SMOOTH_SF) * event.values[2];
            }

            //smooth magnetic
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagneticValues[0] = SENSOR_SMOOTH_SF * geomagneticValues[0] + (1 - SENSOR_SMOOTH_SF) * event.values[0];
                geomagneticValues[1] = SENSOR_SMOOTH_SF * geomagneticValues[1] + (1 - SENSOR_SMOOTH_SF) * event.values[1];
                geomagneticValues[2] = SENSOR_SMOOTH_SF * geomagneticValues[2] + (1 - SENSOR_SMOOTH_SF) * event.values[2];
            }

            //get rotation matrix
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues, geomagneticValues);
            // Emits nothing for this event when the rotation matrix could not be computed.
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                // getOrientation gives azimuth in radians within -pi..pi, so degrees lie in
                // -180..180. Adding the offset and 360, then taking % 360, wraps it into 0..360;
                // for example, -90 with offset 10 gives (-90+10+360)%360 = 280. Java's % keeps a
                // negative sign, so this range holds only while the offset is at least -180.
                float azimuth = ((float) Math.toDegrees(orientation[0]) + azimuthOffset + 360.0f) % 360.0f;

                // Filtering still runs with no listener set; only the callback is skipped.
                if (listener != null) {
                    listener.onNewAzimuth(azimuth);
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored; the filter behaves the same at every accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    //endregion

    public interface CompassListener {
        /**
         * Called while this Compass holds its own lock, once per event that yields a rotation
         * matrix.
         */
        void onNewAzimuth(float azimuth);
    }
}
