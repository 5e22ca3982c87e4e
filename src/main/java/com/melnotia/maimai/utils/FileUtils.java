package com.melnotia.maimai.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The app's file folders and text reading. */
public final class FileUtils {

    private FileUtils() {
    }

    /** The named folder under the app's files folder (not created here). */
    public static File getDirectory(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /** The stream's whole text as UTF-8; the stream is closed. */
    public static String readString(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
