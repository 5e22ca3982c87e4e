package com.melnotia.appupdate;

import io.reactivex.e;

public interface Download {

    /**
     * Starts the given DownloadTask; the result is typed e over DownloadTask.
     */
    e<DownloadTask> download(DownloadTask d);

    /**
     * 中断任务，如果存在的话
     */
    e<DownloadTask>  cancel(DownloadTask d);
}
