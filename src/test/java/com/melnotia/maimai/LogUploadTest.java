package com.melnotia.maimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.melnotia.log.LogConfig;
import com.melnotia.log.Logger;
import com.melnotia.maimai.oss.Callback;
import com.melnotia.maimai.upload.OssUploader;
import com.melnotia.maimai.upload.UploadFileType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Log lines reach the log file, and the file goes to object storage, which answers its URL. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @After
    public void consoleOnly() {
        Logger.init(null);
    }

    @Test
    public void logLinesAreWrittenAndTheFileIsUploaded() throws Exception {
        File logFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs/kito.log");
        Logger.init(new LogConfig.Builder(RuntimeEnvironment.getApplication())
                .file(logFile).enableConsole(true).maxSize(50L).level(4).enableFileLog(true).build());
        Logger.getLogger("LogManager").raw("head\n");
        Logger.getLogger("LogManager").i("uploaded count=%s", 3);
        Logger.getLogger("LogManager").d("below the level");
        Logger.e(new IllegalStateException("bad state"), "failed");

        String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(log.startsWith("head\n"));
        assertTrue(log.contains("I/LogManager: uploaded count=3"));
        assertTrue(log.contains("IllegalStateException: bad state"));
        assertFalse(log.contains("below the level"));

        final String[] url = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        OssUploader.getInstance().upload("kito-error-log-eu", logFile.getAbsolutePath(),
                UploadFileType.of(true, false), new Callback() {
                    @Override
                    public void onStart(OSSAsyncTask request) {
                    }

                    @Override
                    public void onSuccess(String dataModel) {
                        url[0] = dataModel;
                        done.countDown();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, Throwable error) {
                        done.countDown();
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        File stored = new File(Uri.parse(url[0]).getPath());
        assertTrue(stored.getPath().contains("kito-error-log-eu/log/launch/"));
        assertEquals(log, new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }
}
