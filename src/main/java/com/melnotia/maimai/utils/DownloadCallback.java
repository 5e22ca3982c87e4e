/*
 * Gives FileDownloader's listener all six callbacks as empty bodies, so a subclass overrides only
 * the events it needs, such as completed and error.
 */
package com.melnotia.maimai.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/** A FileDownloader listener whose callbacks do nothing until a caller overrides the ones it needs. */
public class DownloadCallback extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    /**
     * A failed download goes unnoticed unless a subclass overrides this.
     */
    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }
}
