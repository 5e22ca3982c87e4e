// Stand-in for the YY SCLog SDK's upload service interface (UploadServiceImp is the tree's).
package com.yy.spidercrab.util.upload;

import com.yy.spidercrab.util.upload.YYaliOSS.AliOSSToken;

public interface UploadService {

    void registerUploader(Uploader uploader);

    Uploader getUploader();

    void uploadFile(String path, AliOSSToken token, Uploader.UploadCallback<String> callback);

    void cancelUploadFile(String path);
}
