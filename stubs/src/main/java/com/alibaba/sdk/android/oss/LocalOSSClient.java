// Stand-in for the Alibaba Cloud OSS object storage service: an OSSClient whose uploads are stored in a folder on this machine; an object's URL is the file's URL.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.network.ExecutionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;

public class LocalOSSClient extends OSSClient {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final File root;

    /** Objects go to root/bucket/objectKey. */
    public LocalOSSClient(Context context, File root) {
        super(context, "http://127.0.0.1", new OSSPlainTextAKSKCredentialProvider("local", "local"));
        this.context = context.getApplicationContext();
        this.root = root;
    }

    public File objectFile(String bucket, String key) {
        return new File(new File(root, bucket), key);
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final ExecutionContext<PutObjectRequest, PutObjectResult> execution =
                new ExecutionContext<>(new OkHttpClient(), request, context);
        // Unlike the OSS SDK, which sends the object over HTTP, the upload here is a file copy on
        // one worker thread shared by every client, so uploads run one at a time.
        Future<PutObjectResult> future = EXECUTOR.submit(() -> {
            File target = objectFile(request.getBucketName(), request.getObjectKey());
            try {
                // Cancellation is checked only here, before the copy starts, so a task cancelled
                // during the copy still succeeds.
                if (execution.getCancellationHandler().isCancelled()) {
                    throw new IOException("upload cancelled");
                }
                long size = store(request, target);
                if (request.getProgressCallback() != null) {
                    // Progress is reported once, with the whole size as both current and total,
                    // not as bytes are sent.
                    request.getProgressCallback().onProgress(request, size, size);
                }
                PutObjectResult result = new PutObjectResult();
                result.setStatusCode(200);
                if (callback != null) {
                    callback.onSuccess(request, result);
                }
                return result;
            } catch (IOException | RuntimeException e) {
                if (callback != null) {
                    callback.onFailure(request, new ClientException(e), null);
                }
                return null;
            }
        });
        return OSSAsyncTask.wrapRequestTask(future, execution);
    }

    private static long store(PutObjectRequest request, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        if (request.getUploadData() != null) {
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(request.getUploadData());
            }
            return request.getUploadData().length;
        }
        long size = 0;
        try (InputStream in = new FileInputStream(request.getUploadFilePath());
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                size += n;
            }
        }
        return size;
    }

    @Override
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        // Gives a file URI of the stored copy, not an http URL built from the endpoint, bucket and
        // key.
        return Uri.fromFile(objectFile(bucketName, objectKey)).toString();
    }
}
