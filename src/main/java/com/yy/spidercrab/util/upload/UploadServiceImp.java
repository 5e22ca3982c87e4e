/*
 * Joins upload requests by file path, so one upload runs per path while any number of callers wait
 * on it. uploadFile looks up and records tasks on the SCContext.WORK queue, starts the registered
 * Uploader for a new path, and keeps each caller's callback in an UploadTask. Progress goes
 * straight to the callbacks from the uploader's thread, while success and failure are delivered on
 * the work queue before the path is freed. An uploader must be registered before any upload
 * starts.
 */
package com.yy.spidercrab.util.upload;

import com.yy.spidercrab.SCContext;
import com.yy.spidercrab.SCLog;
import com.yy.spidercrab.model.SCError;
import com.yy.spidercrab.util.upload.YYaliOSS.AliOSSToken;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class UploadServiceImp implements UploadService {
    /**
     * Keyed by file path; an entry lives from the first request until its result is delivered, and
     * cancelUploadFile reads it from the caller's thread, hence the concurrent map.
     */
    private Map<String,UploadTask> tasks = new ConcurrentHashMap<>();

    /**
     * Static, so one registered uploader serves every instance and a later registration replaces
     * it for all of them.
     */
    private static Uploader mUploader;

    @Override
    public void registerUploader(Uploader uploader) {
        mUploader = uploader;
    }

    @Override
    public  Uploader getUploader() {
        return mUploader;
    }

    @Override
    public void uploadFile(String path, AliOSSToken token, Uploader.UploadCallback<String> callback) {

        SCContext.WORK.async(new Runnable() {
            @Override
            public void run() {
                // The get-then-put below is not atomic by itself; running it only on the work
                // queue stops two requests for one path from both starting an upload.
                UploadTask task = tasks.get(path);
                if (task == null) {
                    SCLog.i("sclog","UploadService | uploadFile: new task, path" + path);
                    final UploadTask finalTask = new UploadTask(path);
                    tasks.put(path, finalTask);
                    // Added before the upload starts, so the callback cannot miss the first
                    // progress report.
                    finalTask.callbacks.add(callback);
                    mUploader.uploadFile(path, token, new Uploader.UploadCallback<String>() {
                        @Override
                        public void onProgress(float progress) {
                            finalTask.notifyProgress(progress);
                        }

                        @Override
                        public void onSuccess(String result) {
                            // Listeners are told first, then the path is freed, on the work queue
                            // that joins requests to the task. A request that arrives after removal
                            // starts a new upload.
                            SCContext.WORK.async(() -> {
                                finalTask.notifySuccess(result);
                                tasks.remove(path);
                            });
                        }

                        @Override
                        public void onFailure(SCError error) {
                            SCContext.WORK.async(() -> {
                                finalTask.notifyFailed(error);
                                tasks.remove(path);
                            });
                        }
                    });
                } else {
                    SCLog.i("sclog","UploadService | uploadFile: Existed task, path" + path);
                    // A late joiner receives only progress and results reported from now on;
                    // earlier progress is not replayed.
                    task.callbacks.add(callback);
                }
            }
        });
    }

    @Override
    public void cancelUploadFile(String path) {
        // Only paths with a pending task reach the uploader; the task stays in the map, so waiting
        // callbacks still get the result that follows.
        UploadTask task = tasks.get(path);
        if (task == null) {
            return;
        } else {
            mUploader.cancelUploadFile(path);
        }
    }

    private static final class UploadTask {

        /**
         * Copy-on-write lets callbacks be added while a notify loop runs; the same callback object
         * added twice is kept and notified once.
         */
        Set<Uploader.UploadCallback<String>> callbacks = new CopyOnWriteArraySet<>();

        String path;

        UploadTask(String path) {
            this.path = path;
        }

        void notifyProgress(float progress) {
            for (Uploader.UploadCallback<String> callback : callbacks) {
                callback.onProgress(progress);
            }
        }

        void notifySuccess(String result) {
            for (Uploader.UploadCallback<String> callback : callbacks) {
                callback.onSuccess(result);
            }
        }

        void notifyFailed(SCError error) {
            for (Uploader.UploadCallback<String> callback : callbacks) {
                callback.onFailure(error);
            }
        }
    }
}
