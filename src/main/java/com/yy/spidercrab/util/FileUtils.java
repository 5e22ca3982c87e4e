/*
 * File-system helpers for existence checks, recursive deletion, file creation with parent
 * directories, text appending and recursive directory copying. Most operations report failure
 * through return values or logs rather than exceptions. copyDirectoryToDirectory validates its
 * arguments, then copyDirectory walks the tree and hands each regular file to doCopyFile.
 * doCopyFile streams the bytes through file channels and checks the copied length.
 */
package com.yy.spidercrab.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * ONE_MB is declared below but is a constant expression, so this folds to 30 * 1048576 =
     * 31457280 bytes per transfer chunk.
     */
    private static final long FILE_COPY_BUFFER_SIZE = FileUtils.ONE_MB * 30L;
    private static final long ONE_MB = 1024 * 1024;

    /**
     * True only for an existing path that is not a directory; a null or empty path gives false.
     */
    public static boolean exists(String filePath){
        if (TextUtils.isEmpty(filePath)){
            return false;
        }
        File file = new File(filePath);
        return file.exists() && !file.isDirectory();
    }

    /**
     * A null or empty path counts as already deleted and returns true.
     */
    @SuppressWarnings("all")
    public static boolean delete(String filePath){
        if (TextUtils.isEmpty(filePath)){
            Log.i("fileUtils", "delete | filePath is empty");
            return true;
        }
        return delete(new File(filePath));
    }

    /**
     * Deletes depth-first so a directory is empty before its own delete. The first child that
     * fails aborts with false and may leave a partly deleted tree. Being synchronized on the class
     * also serializes it with createFile.
     */
    @SuppressWarnings("all")
    public static synchronized boolean delete(File file){
        if (null == file){
            return true;
        }
        if (file.isDirectory()){
            File[] files = file.listFiles();
            if (null != files){
                for (File f : files){
                    if (!delete(f)){
                        return false;
                    }
                }
            }
        }
        if (file.exists()){
            return file.delete();
        }
        return true;
    }

    /**
     * Returns an existing regular file as is; otherwise it creates missing parents, then the file.
     * It returns null for an empty path, a bare name with no parent file, a parent that can't be
     * made, or createNewFile returning false (for example when a directory has that name).
     */
    @SuppressWarnings("all")
    public static synchronized File createFile(String path){
        if (TextUtils.isEmpty(path)){
            return null;
        }
        File file = new File(path);
        if (file.isFile()){
            return file;
        }
        File folder = file.getParentFile();
        if (null != folder && (folder.isDirectory() || folder.mkdirs())){
            try {
                if (file.createNewFile()){
                    return file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Opens in append mode, so each call adds to the end of the file. Errors are printed and
     * swallowed, and the writer is closed in finally even when the write fails.
     */
    public static void writeToFile(String log, String filePath) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath, true);
            writer.write(log);
            writer.flush();
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The copy is placed in a subdirectory of destDir named after the source, so a source named
     * logs lands in destDir/logs. A source that does not exist passes these checks and is then
     * reported when listing fails in copyDirectory.
     */
    public static void copyDirectoryToDirectory(File srcDir, File destDir) {
        if (srcDir == null) {
            Log.e(TAG, "Source must not be null");
            return;
        }
        if (srcDir.exists() && srcDir.isDirectory() == false) {
            Log.e(TAG, "Source '" + srcDir + "' is not a directory");
            return;
        }
        if (destDir == null) {
            Log.e(TAG, "Destination must not be null");
            return;
        }
        if (destDir.exists() && destDir.isDirectory() == false) {
            Log.e(TAG, "Destination '" + destDir + "' is not a directory");
            return;
        }
        try {
            copyDirectory(srcDir, new File(destDir, srcDir.getName()));
        } catch (IOException e) {
            Log.e(TAG, "copy directory error : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "copy directory exception : " + e.getMessage());
        }
    }

    /**
     * Internal copy directory method.
     *
     * @param source the validated source directory, must not be {@code null}
     * @param destination the validated destination directory, must not be {@code null}
     * @throws IOException if an error occurs
     */
    private static void copyDirectory(final File source, final File destination)
            throws IOException {
        final File[] srcFiles = source.listFiles();
        if (srcFiles == null) {  // null if abstract pathname does not denote a directory, or if an I/O error occurs
            Log.e(TAG, "Failed to list contents of " + source);
            return;
        }
        if (destination.exists()) {
            if (destination.isDirectory() == false) {
                Log.e(TAG, "Destination '" + destination + "' exists but is not a directory");
                return;
            }
        } else {
            // mkdirs returns false if the directory appeared meanwhile, so isDirectory is
            // rechecked before giving up.
            if (!destination.mkdirs() && !destination.isDirectory()) {
                Log.e(TAG, "Destination '" + destination + "' directory cannot be created");
                return;
            }
        }
        if (!destination.canWrite()) {
            Log.e(TAG, "Destination '" + destination + "' cannot be written to");
            return;
        }
        // Recurses per subdirectory, and an IOException from any nested copy ends the whole walk
        // and reaches the caller's catch.
        for (int i = 0; i < srcFiles.length; i++) {
            final File dstFile = new File(destination, srcFiles[i].getName());
            if (srcFiles[i].isDirectory()) {
                copyDirectory(srcFiles[i], dstFile);
            } else {
                doCopyFile(srcFiles[i], dstFile);
            }
        }
        // Set after the children are written, because adding entries to the directory changes its
        // timestamp.
        destination.setLastModified(source.lastModified());
    }

    /**
     * transferFrom reads from the input channel's current position, which advances as it reads,
     * and writes at pos in the output. Each call moves at most FILE_COPY_BUFFER_SIZE bytes, so a
     * 73400320-byte file moves as 31457280, 31457280, then 10485760.
     */
    private static void doCopyFile(final File srcFile, final File destFile)
            throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            Log.e(TAG, "Destination '" + destFile + "' exists but is a directory");
            return;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new  FileInputStream (srcFile);
            input = fis.getChannel();
            fos = new FileOutputStream (destFile);
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size) {
                count = size - pos > FILE_COPY_BUFFER_SIZE
                        ? FILE_COPY_BUFFER_SIZE : size - pos;
                long transferred = output.transferFrom(input, pos, count);
                // stop when nothing more can be transferred
                if (transferred == 0) {
                    break;
                }
                pos += transferred;
            }
        } catch (Exception e) {
            // Copy errors are only logged; the length check below then reports any shortfall.
            Log.e(TAG, "error: " + e.getMessage());
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (input != null) {
                input.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (output != null) {
                output.close();
            }
        }
        // Comparing lengths detects a copy cut short by a zero-byte transfer or an exception. The
        // source timestamp is applied only on a full match.
        final long srcLen = srcFile.length();
        final long dstLen = destFile.length();
        if (srcLen != dstLen) {
            Log.e(TAG, "Failed to copy full contents from '" +
                    srcFile + "' to '" + destFile + "' Expected length: " + srcLen + " Actual: " + dstLen);
        } else {
            destFile.setLastModified(srcFile.lastModified());
        }
    }
}
