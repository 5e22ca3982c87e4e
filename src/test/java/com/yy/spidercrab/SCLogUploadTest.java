/*
 * Checks two steps of log uploading. First, RPCGetOSSToken parses raw answer bytes: code 0 yields
 * an AliOSSToken, while a nonzero code yields an SCError GET_OSS_TOKEN_FAILED carrying msg.
 * Second, UploadServiceImp with an AliOSSUploader uploads one log file twice at once using that
 * token. Both callers must get the same URL, which points to a local file at bucket/sclog/name
 * holding the written text.
 */
package com.yy.spidercrab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.yy.spidercrab.mode.rpc.RPCGetOSSToken;
import com.yy.spidercrab.model.SCError;
import com.yy.spidercrab.model.completion.SCCompletionArg;
import com.yy.spidercrab.util.upload.UploadServiceImp;
import com.yy.spidercrab.util.upload.Uploader;
import com.yy.spidercrab.util.upload.YYaliOSS.AliOSSToken;
import com.yy.spidercrab.util.upload.YYaliOSS.AliOSSUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The log service's token answer gives the bucket; a log file uploaded twice at once through the
 * upload service goes to that bucket once and both callers hear its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class SCLogUploadTest {

    private final List<Object> results = new CopyOnWriteArrayList<>();

    /**
     * Wraps a plain SCLog.CompletionArg so that each outcome, a token or an error, is appended to
     * results in arrival order.
     */
    private SCCompletionArg<AliOSSToken> completion() {
        return new SCCompletionArg<>(new SCLog.CompletionArg<AliOSSToken>() {
            @Override
            public void onSuccess(AliOSSToken token) {
                results.add(token);
            }

            @Override
            public void onFailed(SCError error) {
                results.add(error);
            }
        });
    }

    @Test
    public void aLogFileGoesToTheTokensBucket() throws Exception {
        String answer = "{\"code\":0,\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\",\"securityToken\":\"sts\","
                + "\"bucketName\":\"sclog-bucket\",\"bucketDns\":\"sclog-bucket.local\",\"endpoint\":\"local\",\"expiration\":60}";
        new RPCGetOSSToken(completion()).onSuccess(1, answer.getBytes(StandardCharsets.UTF_8));
        new RPCGetOSSToken(completion()).onSuccess(2, "{\"code\":7,\"msg\":\"no quota\"}".getBytes(StandardCharsets.UTF_8));
        // The main looper is idled so that completions posted to it have run before results are
        // read. Index 0 is the token because the code-0 answer was handled first.
        shadowOf(Looper.getMainLooper()).idle();
        AliOSSToken token = (AliOSSToken) results.get(0);
        assertEquals("sclog-bucket", token.getBucketName());
        SCError refused = (SCError) results.get(1);
        assertEquals(SCError.GET_OSS_TOKEN_FAILED, refused.getCode());
        assertEquals("no quota", refused.getMsg());

        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sclog-1.txt");
        Files.write(log.toPath(), "I/net hello".getBytes(StandardCharsets.UTF_8));
        UploadServiceImp service = new UploadServiceImp();
        service.registerUploader(new AliOSSUploader(RuntimeEnvironment.getApplication()));
        List<String> urls = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        Uploader.UploadCallback<String> callback = new Uploader.UploadCallback<String>() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String url) {
                urls.add(url);
                done.countDown();
            }

            @Override
            public void onFailure(SCError error) {
                done.countDown();
            }
        };
        service.uploadFile(log.getPath(), token, callback);
        // The second caller forwards to the first callback, so both uploads add to the same urls
        // list and count down the same latch of 2.
        service.uploadFile(log.getPath(), token, new Uploader.UploadCallback<String>() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String url) {
                callback.onSuccess(url);
            }

            @Override
            public void onFailure(SCError error) {
                callback.onFailure(error);
            }
        });

        // A failure also counts the latch down, so only the size of urls tells two successes from
        // a failure.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(2, urls.size());
        assertEquals(urls.get(0), urls.get(1));
        // The URL's path names a local file: the bucket directory, then "sclog/", then the file
        // name, for example .../sclog-bucket/sclog/sclog-1.txt.
        File stored = new File(Uri.parse(urls.get(0)).getPath());
        assertTrue(stored.getPath().endsWith("sclog-bucket/sclog/sclog-1.txt"));
        assertEquals("I/net hello", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }
}
