/*
 * Shows a compass dialog. Its dial follows the device heading, and its target arrow points from
 * the current location toward a target location. onCreateView sets default coordinates, then
 * builds and registers the sensor listener, whose azimuth callbacks rotate both images.
 * onViewCreated binds the views and checks the location permission. The last known location then
 * replaces the default current location, or a prompt offers the location settings. onDestroyView
 * unregisters the sensors.
 */
package com.melnotia.maimai.quran.compass;

import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.Permissions;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.quran.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class CompassDialog extends BaseDialog {
    private static final String TAG = "CompassDialog";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        compassImage = (ImageView) findViewById(R.id.compassN);
        targetImage = (ImageView) findViewById(R.id.target);
        angleText = (TextView) findViewById(R.id.angel);
        closeButton = findViewById(R.id.close);
        // Closing uses dismissAllowingStateLoss, as every exit path in this dialog does.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // With permission, the location is read at once. Otherwise it asks for it; denial shows a
        // toast and closes the dialog.
        if (AndPermission.hasPermissions(getActivity(), Permissions.LOCATION_PERMISSIONS)) {
            requestLocation();
        } else
            AndPermission.with(this)
                    .runtime()
                    .permission(Permissions.LOCATION_PERMISSIONS)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            requestLocation();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ToastUtils.showShort(R.string.permission_cancel);
                            dismissAllowingStateLoss();
                        }
                    }).start();
    }

    private void requestLocation() {
        // With no cached fix from GPS or the network, the user is asked to turn location on.
        // Otherwise the fix becomes the current location that rotateTarget uses.
        Location location = LocationProvider.getInstance(getActivity()).getLastKnownLocation();
        if (location == null) {
            PTPowerDialog.Companion.create(getActivity())
                    .setContent(R.string.permission_request_location)
                    .setCancelButton(
                            R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAllowingStateLoss();
                                }
                            })
                    .setSureButton(R.string.go, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转到gps设置
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the system location settings and dismisses the compass at
                            // once.
                            startActivityForResult(intent, 1000);
                            dismissAllowingStateLoss();
                        }
                    })
                    .showDialog();
        } else setCurrentLocation(location);
    }

    @Override
    public void setupLayoutParams(WindowManager.LayoutParams params) {
        super.setupLayoutParams(params);
        params.gravity = Gravity.CENTER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // start sensors
        startSensors();
        if (sensorListener != null)
            sensorListener.registerSensors(getActivity());

        return root;
    }

    @Override
    public void onDestroyView() {
        if (sensorListener != null)
            sensorListener.unregisterSensors();
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_compass;
    }

    private void startSensors() {
        // Sets the default coordinates first, so rotateTarget has a current location even before a
        // real fix is set.
        initLocations();
        sensorListener = new CompassSensorListener(getActivity());
        CompassSensorListener.OrientationListener orientationListener = new CompassSensorListener.OrientationListener() {
            public void onOrientationChanged(float azimuth) {
                rotateCompass(azimuth);
                rotateTarget(azimuth);
            }
        };
        sensorListener.setOrientationListener(orientationListener);
    }

    public void rotateCompass(float azimuth) {
        // Rotates from the last shown angle to the new one about the image center, negated so the
        // dial turns against the device. A heading moving from 10 to 30 animates the dial from
        // -10° to -30°, and fillAfter holds the final angle until the next update.
        Animation an = new RotateAnimation(-currentDegree, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Saved as the start of the next animation, so consecutive rotations chain without
        // jumping.
        currentDegree = azimuth;
        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);
        compassImage.startAnimation(an);
    }

    public void rotateTarget(float azimuth) {
        GeomagneticField field = new GeomagneticField(
                (float) currentLocation.getLatitude(),
                (float) currentLocation.getLongitude(),
                (float) currentLocation.getAltitude(),
                System.currentTimeMillis()
        );

        // Adding the declination at the current place and time turns the magnetic heading
        // into a true heading.
        azimuth += field.getDeclination(); //  corrigate azimuth with magnetic declination

        // bearingTo gives degrees east of true north in the range -180 to 180. Adding 360 and
        // taking the remainder maps it to 0 to 360, so -45 becomes 315.
        float bearing = currentLocation.bearingTo(targetLocation);
        bearing = (bearing + 360) % 360;

        // The label shows the whole-degree bearing after the Kaaka string resource.
        angleText.setText(DensityUtil.getString(R.string.Kaaka) + (int) bearing + "°");

        Logger.debug("azimuth=%s, me bearTo target=%s", azimuth, bearing);
        // The arrow ends at bearing minus heading, so it points at the target relative to the
        // device: bearing 315 with a corrected heading of 300 ends at 15°. The start angle applies
        // the previous heading the same way.
        Animation an = new RotateAnimation(-targetDegree + bearing, -azimuth + bearing,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Stores the corrected heading, so the next animation starts where this one ended.
        targetDegree = azimuth;
        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);
        targetImage.startAnimation(an);
    }

    /**
     * Default coordinates used until setCurrentLocation or setTargetLocation replaces the Location
     * objects.
     */
    public void initLocations() {
        currentLocation.setLatitude(23.12650089);
        currentLocation.setLongitude(113.37156921);

        targetLocation.setLatitude(21.27);
        targetLocation.setLongitude(39.49);
    }

    public void setTargetLocation(Location location) {
        this.targetLocation = location;
    }

    public void setCurrentLocation(Location location) {
        this.currentLocation = location;
    }

    private ImageView compassImage;
    private ImageView targetImage;
    private TextView angleText;
    private View closeButton;

    /**
     * Last applied rotation of each image in degrees, used as the start angle of its next
     * animation.
     */
    private float currentDegree = 0f;
    private float targetDegree = 0f;

    private CompassSensorListener sensorListener;
    Location currentLocation = new Location("");
    Location targetLocation = new Location("");
}
