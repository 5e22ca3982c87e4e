package com.melnotia.maimai.utils;

import android.net.Uri;

import com.melnotia.maimai.common.AppGlobals.AppContext;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;

import java.io.File;

/**
 * Where a picked photo is written, and how each kind of upload is cropped and compressed.
 */
public final class ImageFileUtil {

    private ImageFileUtil() {
    }

    /** A new file under the cache's photos folder. */
    public static Uri createImageUri() {
        File dir = new File(AppContext.getContext().getCacheDir(), "photos");
        dir.mkdirs();
        return Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
    }

    public static void configTakePhoto(TakePhoto takePhoto) {
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), false);
    }

    /**
     * type is a TakePhotoActivity REQUEST_* code: avatars (1000), album photos (1001), covers (1002), club icons
     * (1004) and square share images (1005) are cut square; the rest freely.
     */
    public static CropOptions getCropOptions(int type) {
        CropOptions.Builder builder = new CropOptions.Builder();
        switch (type) {
            case 1000:
            case 1001:
            case 1002:
            case 1004:
            case 1005:
                builder.setAspectX(1).setAspectY(1);
                break;
            default:
                break;
        }
        return builder.create();
    }
}
