package com.melnotia.maimai.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Reads files. */
public final class FileReadUtils {

    private FileReadUtils() {
    }

    /** The file's text (UTF-8), "" when it can't be read. */
    public static String readFileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * A path for a picked document: a file uri's own path, else a copy of the content in the
     * cache folder under the document's name; null when it can't be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                name = c.getString(0);
            }
        } catch (RuntimeException ignored) {
            // no name column: the uri's last segment stays
        }
        File copy = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Whether path names a file that has content. */
    public static boolean isFileValid(String path) {
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
