/*
 * Downloads the image at the URL sent from JavaScript into the app image directory with
 * FileDownloader, then passes the saved file to ImageSaver. The outcome goes to the page's
 * "downloadImageCb" handler, not to the bridge callback, and arrives after handler has returned.
 * That handler gets "1" on completion or "0" on error; the other listener events do nothing.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;
import com.melnotia.maimai.utils.ImageSaver;

import java.lang.ref.SoftReference;

/**
 *
 * 下载图片
 *
 */

public final class DownloadImageHandler extends BaseWebViewHandler {
    @Override
    public String handleName() {
        return "handleDownloadImage";
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // An empty or null URL returns at once, and the page gets no reply.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The file is named by the current millisecond: a call at 12345 ms writes the image path
        // plus "12345.png". Two requests in the same millisecond therefore share a path.
        String fileName = AppConstants.getImagePath() + System.currentTimeMillis() + ".png";
        try {
            FileDownloader.getImpl().create(data).setPath(fileName).setListener(new FileDownloadListener() {
                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    if (getWebView() != null)
                        getWebView().callHandler("downloadImageCb", "0", null);
                }

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {

                    // The activity is looked up when the download finishes, not when it starts. If
                    // the fragment or activity is gone by then, ImageSaver is skipped, but the
                    // page still gets "1".
                    SoftReference<PTWebViewFragment> reference = getFragmentRef();
                    PTWebViewFragment fragment = reference != null ? reference.get() : null;
                    FragmentActivity activity = fragment != null ? fragment.mActivity : null;
                    if (activity != null) {
                        new ImageSaver(activity, fileName);
                    }

                    if (getWebView() != null) {
                        getWebView().callHandler("downloadImageCb", "1", null);
                    }
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }
            }).start();
        } catch (Throwable throwable) {
            // Errors thrown while creating or starting the task are only logged, and the page gets
            // no callback.
            Logger.logException(throwable);
        }
    }
}
