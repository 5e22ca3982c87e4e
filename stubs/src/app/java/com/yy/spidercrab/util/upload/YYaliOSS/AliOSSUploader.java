// Stand-in for the YY SCLog SDK's OSS uploader, which no registry here serves: puts the file into
// the token's bucket through the object storage stand-in (LocalOSSClient), which keeps it on this
// machine; the answer is the object's URL. Kept beside the SDK's files because it names them.
package com.yy.spidercrab.util.upload.YYaliOSS;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.LocalOSSClient;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.yy.spidercrab.model.SCError;
import com.yy.spidercrab.util.upload.Uploader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AliOSSUploader implements Uploader {
    private final OSS oss;
    private final Map<String, OSSAsyncTask> running = new ConcurrentHashMap<>();

    public AliOSSUploader(Context context) {
        oss = new LocalOSSClient(context, new File(context.getFilesDir(), "oss"));
    }

    @Override
    public void uploadFile(String path, AliOSSToken token, UploadCallback<String> callback) {
        final String bucket = token.getBucketName();
        final String key = "sclog/" + new File(path).getName();
        PutObjectRequest request = new PutObjectRequest(bucket, key, path);
        request.setProgressCallback((r, current, total) -> callback.onProgress(total == 0 ? 1f : current / (float) total));
        OSSAsyncTask task = oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                running.remove(path);
                callback.onSuccess(oss.presignPublicObjectURL(bucket, key));
            }

            @Override
            public void onFailure(PutObjectRequest r, ClientException clientError, ServiceException serviceError) {
                running.remove(path);
                Exception e = clientError != null ? clientError : serviceError;
                callback.onFailure(SCError.ofFailed(SCError.UPLOAD_FAILED, String.valueOf(e)));
            }
        });
        if (!task.isCompleted()) {
            running.put(path, task);
        }
    }

    @Override
    public void cancelUploadFile(String path) {
        OSSAsyncTask task = running.remove(path);
        if (task != null) {
            task.cancel();
        }
    }
}
