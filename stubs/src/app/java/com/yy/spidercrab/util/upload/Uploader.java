// Stand-in for the YY SCLog SDK's uploader interface: puts a file into the token's bucket.
package com.yy.spidercrab.util.upload;

import com.yy.spidercrab.model.SCError;
import com.yy.spidercrab.util.upload.YYaliOSS.AliOSSToken;

public interface Uploader {

    void uploadFile(String path, AliOSSToken token, UploadCallback<String> callback);

    void cancelUploadFile(String path);

    interface UploadCallback<T> {
        void onProgress(float progress);

        void onSuccess(T result);

        void onFailure(SCError error);
    }
}
