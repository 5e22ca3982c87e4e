/*
 * Groups Android permission names into arrays that are requested together.
 */
package com.melnotia.maimai;

import android.Manifest;

/**
 * 应用程序需要的权限组
 */
public class Permissions {

    /**
     * 读取手机信息和SD卡权限
     */
    public static final String[] PHONE_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Fine and coarse location are requested together.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String[] RECORD_AUDIO_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Storage read and write plus microphone, for recording to files.
     */
    public static final String[] STORAGE_RECORD_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
}
