package com.melnotia.maimai.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.LocalOSSClient;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.oss.Callback;

import java.io.File;

/**
 * Uploads files to object storage and hands back their URLs. The storage is the stand-in
 * {@link LocalOSSClient}, which keeps the objects in the app's files folder on this machine.
 */
public final class OssUploader {

    /** The bucket of users' pictures and songs. */
    private static final String BUCKET = "kito-image-eu";

    private static OssUploader instance;

    private final OSS oss;

    private OssUploader(OSS oss) {
        this.oss = oss;
    }

    public static synchronized OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader(new LocalOSSClient(AppContext.getContext(),
                    new File(AppContext.getContext().getFilesDir(), "oss")));
        }
        return instance;
    }

    public OSSAsyncTask upload(String path, UploadFileType type, Callback callback) {
        return upload(BUCKET, path, type, callback);
    }

    /**
     * Puts the file under type's folder, the user's id and a time stamp. The callback hears
     * onStart with the task, progress, then onSuccess with the object's URL or onFailure.
     */
    public OSSAsyncTask upload(final String bucket, String path, UploadFileType type, final Callback callback) {
        final String key = type.folder + "/" + UserSessionHelper.getUid2() + "/"
                + System.currentTimeMillis() + "_" + new File(path).getName();
        PutObjectRequest request = new PutObjectRequest(bucket, key, path);
        request.setProgressCallback((r, current, total) -> callback.onProgress(current, total));
        OSSAsyncTask task = oss.asyncPutObject(request,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                        callback.onSuccess(oss.presignPublicObjectURL(bucket, key));
                    }

                    @Override
                    public void onFailure(PutObjectRequest r, ClientException clientError, ServiceException serviceError) {
                        callback.onFailure(r, clientError != null ? clientError : serviceError);
                    }
                });
        callback.onStart(task);
        return task;
    }

    public void cancel(OSSAsyncTask task) {
        if (task != null && !task.isCompleted()) {
            task.cancel();
        }
    }
}
