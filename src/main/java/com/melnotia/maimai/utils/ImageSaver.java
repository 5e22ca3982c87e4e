/*
 * Copies an image file into the shared MediaStore images collection: the constructor inserts a row
 * named after the file, streams the file's bytes into it, and leaves the new row's uri in uri.
 */
package com.melnotia.maimai.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnotia.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Puts a downloaded image into the device's pictures (MediaStore), where the gallery shows it. */
public class ImageSaver {
    /**
     * Null after a failed save, so a caller can tell whether the image reached the gallery.
     */
    public Uri uri;

    public ImageSaver(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The type is always image/png, whatever format the file really has.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            // A failed copy would otherwise leave an empty or partial entry in the gallery, so the
            // inserted row is deleted and uri cleared.
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
                uri = null;
            }
        }
    }
}
