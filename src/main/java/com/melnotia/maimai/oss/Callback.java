package com.melnotia.maimai.oss;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * 异步请求的回调接口
 */
public interface Callback {

    /**
     * 在请求发起前调用
     * @param request         请求
     */
     void onStart(OSSAsyncTask request);

    /**
     * 请求成功时调用
     */
    void onSuccess(String dataModel);

    /**
     * 请求失败时调用
     * @param clientException     请求异常
     */
     void onFailure(PutObjectRequest clientException, Throwable serviceException);

    /**
     * 上传进度回调函数
     * @param currentSize  上传的当前值
     * @param totalSize    上传的总进度
     */
     void onProgress(long currentSize, long totalSize);
}
