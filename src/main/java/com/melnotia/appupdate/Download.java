/*
 * Contract for starting and cancelling a DownloadTask, each reported through an Observable.
 */
package com.melnotia.appupdate;

import io.reactivex.Observable;

public interface Download {

    Observable<DownloadTask> download(DownloadTask d);

    /**
     * 中断任务，如果存在的话
     */
    Observable<DownloadTask>  cancel(DownloadTask d);
}
