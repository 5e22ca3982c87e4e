/*
 * Collects app logs and ships them to the server in two streams. Network-trace rows go into a
 * local database through a dedicated worker thread. Every five minutes that thread reads all rows,
 * trims the table once it reaches 200, and posts the rows' text as one request; on non-launch runs
 * it also rotates the on-disk log. Rotation copies the live file to a dated file, empties the live
 * file and sends the copy to object storage, and the copy is deleted once the upload succeeds.
 * init must run first, since it sets the directory and file that the upload methods read, and rows
 * are kept only after startWatch has supplied the DAO.
 */
package com.melnotia.maimai.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.melnotia.log.LogConfig;
import com.melnotia.log.Logger;
import com.melnotia.maimai.analytics.ClientErrorReporter;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.common.AppGlobals.Utf8Encoder;
import com.melnotia.maimai.events.PermissionsGrantedEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.RequestUtil;
import com.melnotia.maimai.net.model.jce.CallReportNotify;
import com.melnotia.maimai.upload.OssUploader;
import com.melnotia.maimai.oss.Callback;
import com.melnotia.maimai.upload.UploadFileType;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the callback for its own worker handler; the only message it acts on is the periodic
 * upload tick.
 */
public class LogManager implements Handler.Callback {

    private static final String TAG = "LogManager";

    /**
     * Created eagerly when the class loads, so the log-worker thread starts then, before init is
     * called.
     */
    private static LogManager logManager = new LogManager();

    /**
     * Empty until init fills it with the cache directory's logs folder; uploadLog and uploadAll
     * build their paths from it.
     */
    private static String LOG_DIR = "";

    private Context context;

    private SharedPreferences sharedPreferences;

    /**
     * Built lazily from the application context rather than the stored one, so addAndGetTrackId
     * works even before init runs.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null)
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        return sharedPreferences;
    }

    /**
     * Last issued trace id, restored from preferences in init and saved after every increment.
     */
    private AtomicLong trackId = new AtomicLong();

    /**
     * 日志文件
     */
    private File currentLogFile;

    /**
     * Held around row inserts and around the delete that follows a successful upload.
     */
    private Object mLogLock = new Object();

    /**
     * Table size at which deleteHalfFromDbIfNeed removes half the rows before an upload.
     */
    private static final int MAX_COUNT_LOGS_IN_DB = 200;

    private HandlerThread handlerThread = new HandlerThread("log-worker");
    private Handler logWorkerHandler;

    /**
     * The thread is started before the Handler is built because getLooper returns null for a
     * thread that has not started.
     */
    private LogManager() {
        handlerThread.start();
        logWorkerHandler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * 300000 ms, that is five minutes between trace uploads.
     */
    private static final int UPLOAD_LOG_INTERVAL = 1000 * 60 * 5;
    private static final int WHAT_UPLOAD_CODE = 1001;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_UPLOAD_CODE) {
            uploadNetTrackLog(false);
        }
        // Returning false lets the Handler also run its own handleMessage, which this plain
        // Handler does not override.
        return false;
    }


    /**
     * Hands out ids in steps of two and wraps past 100000000: from 99999998 the call returns
     * 100000000, while from 99999999 the sum 100000001 is too large, so the counter drops to 0 and
     * 0 is returned. Each new value is written to preferences so init can resume from it.
     */
    public long addAndGetTrackId() {
        synchronized (trackId) {
            long l = trackId.addAndGet(2);
            if (l > 100000000) {
                trackId.set(0);
                l = trackId.get();
            }
            getSharedPreferences().edit().putLong("log_track_id", l).apply();
            return l;
        }
    }

    /**
     * Waits five seconds on the worker thread, then opens the DAO and runs the first upload; that
     * call queues the next tick, so each call here starts its own five-minute cycle.
     */
    public void startWatch() {
        logWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Assigned on the worker thread, the same thread that reads it in insertLogItem
                // and uploadNetTrackLog.
                logDao = AppLogDatabase.getInstance(context).logDao();
                uploadNetTrackLog(true);
            }
        }, 5000);
    }

    private LogDao logDao;

    /**
     * Builds and stores one trace row on the worker thread, so callers never block on the
     * database.
     */
    public void insertLogItem(final String type, final long traceId,
                              final String uri,
                              final int httpCode, final int bizCode) {
        logWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Until startWatch's delayed task has set logDao, rows are dropped rather than
                // queued.
                if (logDao != null) {
                    synchronized (mLogLock) {
                        try {
                            LogItem item = LogItem.create(type, traceId, uri, httpCode, bizCode);
                            Logger.getLogger(TAG).i("插入NetTrack-Log %s", item);
                            logDao.insertAll(item);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });

    }

    /**
     * Retry budget for failed uploads. Nothing in this class restores it, so these three retries
     * are shared by every upload for the life of the singleton.
     */
    int tryCount = 3;

    /**
     * isLaunch marks the first run from startWatch; every other run also rotates and uploads the
     * log file through uploadLog, whether or not any rows were sent.
     */
    private void uploadNetTrackLog(boolean isLaunch) {
        // reschedule the next periodic upload
        Message message = Message.obtain();
        message.what = WHAT_UPLOAD_CODE;
        logWorkerHandler.sendMessageDelayed(message, UPLOAD_LOG_INTERVAL);
        // The next tick is queued before this check, so the cycle keeps going even while logDao is
        // null.
        if (logDao != null) {
            final List<LogItem> all = logDao.getAll();
            deleteHalfFromDbIfNeed(all);
            Logger.getLogger(TAG).d("上传日志数据 count=%s", all.size());
            if (all.size() < 1) {
                // On a non-launch run with no rows the file upload happens here, and the return
                // skips the identical call at the end.
                if (!isLaunch) {
                    uploadLog(true, false);
                }
                return;
            }
            final StringBuilder logs = new StringBuilder();
            Iterator<LogItem> iterator = all.iterator();
            while (iterator.hasNext()) {
                LogItem next = iterator.next();
                logs.append(next.text).append("\n");
            }
            // Every row's text, newline-joined, goes out as one UTF-8 body. The sent rows are
            // deleted only after the server reports ok. The delete runs on the worker thread under
            // mLogLock, so it never overlaps an insert.
            MaiMaiAgent.chnlReportTraceInfo(new RequestBody() {
                @Override
                public MediaType contentType() {
                    // Sent as raw bytes; the text is UTF-8 encoded in writeTo.
                    return MediaType.parse("application/octet-stream; charset=utf-8");
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.write(Utf8Encoder.encode(logs.toString()));
                }
            }).subscribe(new ResponseCallback<HttpResponse<String>>() {
                @Override
                public void onFailure(BaseException e) {
                    // On failure the rows stay in the table and are resent, together with any
                    // newer rows, on the next tick.
                    Logger.getLogger(TAG).e(e, "上传日志失败");
                }

                @Override
                public void onSuccess(HttpResponse<String> data) {
                    if (data.isOk()) {
                        Logger.getLogger(TAG).i("上传日志成功");
                        logWorkerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (mLogLock) {
                                    // Deletes only the rows read by getAll; rows inserted while
                                    // the request was in flight stay for the next tick.
                                    logDao.deleteAll(all.toArray(new LogItem[0]));
                                    Logger.getLogger(TAG).i("删除日志成功");
                                }
                            }
                        });
                    } else {
                        // A non-ok reply keeps the rows, just as a failure does.
                        Logger.getLogger(TAG).i("上传日志失败 code=%s message=%s", data.code, data.message);
                    }
                }
            });
        }
        if (!isLaunch) {
            uploadLog(true, false);
        }
    }

    /**
     * Removes floor(n/2) rows from the end of the list once n reaches 200. Index and counter fall
     * together, so the loop stops when the counter hits 0: with n = 200 it removes indices 199
     * down to 100, and with n = 201 it removes 200 down to 101, leaving 101 rows.
     */
    private void deleteHalfFromDbIfNeed(List<LogItem> items) {
        if (items.isEmpty() || items.size() < MAX_COUNT_LOGS_IN_DB) {
            return;
        }
        Logger.getLogger(TAG).d("本地累计超过%s, 删除一半!!!!!!!!", items.size());
        // 只删后面的一半
        int waitDeleteSize = items.size() / 2;
        List<LogItem> list = new ArrayList<>(100);

        int index = items.size() - 1;
        while (index > waitDeleteSize && waitDeleteSize > 0) {
            LogItem item = items.get(index);
            list.add(item);
            index--;
            waitDeleteSize--;
        }
        logDao.deleteAll(list.toArray(new LogItem[0]));
    }

    public static LogManager getInstance() {
        return logManager;
    }

    /**
     * Must run before any upload method, since they read LOG_DIR and currentLogFile. The Logger
     * level chosen depends on whether the application had finished initializing when this runs.
     */
    public void init(Context context) {
        EventBusHelper.register(this);
        this.context = context;
        // Resumes the id sequence saved by addAndGetTrackId.
        trackId.set(getSharedPreferences().getLong("log_track_id", 0));
        LOG_DIR = context.getCacheDir().getAbsolutePath() + "/logs";
        currentLogFile = new File(LOG_DIR, "kito.log");
        checkAndCreateDir();
        Logger.init(new LogConfig.Builder(context)
                .file(currentLogFile)
                .enableConsole(true)
                .maxSize(50L)
                .level(BaseApplication.appInitialized ? 2 : 4)
                .enableFileLog(true)
                .build());
        // Request header info goes into the log raw, right after the logger is configured.
        Logger.getLogger(TAG).raw(RequestUtil.getLogHeadInfo() + "\n\n");
        Logger.getLogger(TAG).i("[LogManager.init] currentLogFile=%s", currentLogFile);
    }

    /**
     * Two hops: a five-second delay on the worker thread, then the upload itself on an RxJava io
     * thread.
     */
    public void uploadLogWhenLaunch() {
        logWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadLogAsync(true);
            }
        }, 5000);
    }

    @Subscribe
    public void onPermissionsGrantedEvent(PermissionsGrantedEvent event) {
        Logger.getLogger(TAG).i("[LogManager.onPermissionsGrantedEvent].............");
        checkOrCreateLogFileDir();
    }

    public void checkOrCreateLogFileDir() {
        checkAndCreateDir();
    }

    private void checkAndCreateDir() {
        // Only the parent folder is created; the file itself is left to the Logger. Before init
        // sets currentLogFile this does nothing.
        if (currentLogFile != null && !currentLogFile.exists()) {
            currentLogFile.getParentFile().mkdirs();
        }
    }

    /**
     * A call report notification triggers a non-launch upload, which also sends the zipped agora
     * logs.
     */
    @Subscribe
    public void callReportNotify(CallReportNotify event) {
        Logger.getLogger(TAG).i("[LogManager.callReportNotify].............");
        uploadLogAsync(false);
    }

    /**
     * Moves the work onto an RxJava io thread; the file log is always sent, and agora logs only
     * when isLaunchUpload is false.
     */
    public void uploadLogAsync(final boolean isLaunchUpload) {
        io.reactivex.Observable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                uploadLog(isLaunchUpload, false);
                if (!isLaunchUpload) {
                    uploadAgoraLog();
                }
            }
        });
    }

    /**
     * Rotates the live log: copy it to a dated file in LOG_DIR, empty the live file, upload the
     * copy. An empty live file or a failed copy sends nothing and leaves the live file as it is.
     */
    public void uploadLog(final boolean isLaunchUpload, boolean isZip) {
        File file = new File(LOG_DIR, UploadFileType.DATE_FORMAT.format(new Date()) + ".log");
        if (currentLogFile.length() > 0) {
            if (FileUtils.copy(currentLogFile, file, null)) {
                try {
                    // Opening without append truncates the file to zero length; the empty write
                    // adds nothing. Any error is ignored, so the copy is still uploaded even if
                    // the live file keeps its content.
                    FileOutputStream outputStream = new FileOutputStream(currentLogFile, false);
                    outputStream.write(new byte[0]);
                    outputStream.close();
                } catch (Throwable e) {

                }
                Logger.getLogger(TAG).i("[LogManager.uploadLog 拷贝成功] %s %s",
                        currentLogFile.getAbsolutePath(), file.getAbsolutePath());
                upload(file.getAbsolutePath(), isLaunchUpload, isZip);
            } else {
                Logger.getLogger(TAG).i("[LogManager.uploadLog 拷贝失败] %s %s",
                        currentLogFile.getAbsolutePath(), file.getAbsolutePath());
            }
        }
    }

    public void uploadAgoraLogAsync() {
        io.reactivex.Observable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                uploadAgoraLog();
            }
        });
    }

    public void uploadAgoraLog() {
        try {
            String cache = AppContext.getContext().getExternalFilesDir(null).toString();
            if (TextUtils.isEmpty(cache)) return;
            // The zip is written into the folder it scans and its name contains agora, so a zip
            // left behind by a failed upload is picked up by the next scan.
            File file = new File(cache, "手动上传-" + UploadFileType.DATE_FORMAT.format(new Date()) + "-agora.zip");
            List<File> files = FileUtils.listFilesInDir(new File(cache));
            List<File> agoraFiles = new ArrayList<>();
            for (File f : files) {
                if (f.getName().toLowerCase().contains("agora")) {
                    agoraFiles.add(f);
                }
            }
            // No matching files means no zip and no upload.
            if (agoraFiles.size() < 1) return;
            if (ZipUtils.zipFiles(agoraFiles, file)) {
                Logger.getLogger(TAG).i("[LogManager.uploadAgoraLog 压缩成功上传全部");
                upload(file.getAbsolutePath(), false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zips every file listed in LOG_DIR, the live log and leftover dated copies included, into a
     * new archive there and uploads it; the listed files are kept, and only the archive is deleted
     * after a successful upload.
     */
    public void uploadAll() {
        io.reactivex.Observable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                File file = new File(LOG_DIR, "手动上传-" + UploadFileType.DATE_FORMAT.format(new Date()) + ".zip");
                try {
                    if (ZipUtils.zipFiles(FileUtils.listFilesInDir(new File(LOG_DIR)), file)) {
                        Logger.getLogger(TAG).i("[LogManager.uploadLog 压缩成功上传全部");
                        upload(file.getAbsolutePath(), false, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The upload type is derived from both flags. On success the URL is reported to
     * ClientErrorReporter with a launch or developer-pull label and the local file is deleted; on
     * failure the same path is retried while tryCount lasts.
     */
    public void upload(final String path, final boolean isLaunchUpload, boolean isZip) {
        OssUploader.getInstance().upload("kito-error-log-eu"
                , path, UploadFileType.of(isLaunchUpload, isZip), new Callback() {
                    @Override
                    public void onStart(OSSAsyncTask request) {

                    }

                    @Override
                    public void onSuccess(String url) {
                        ClientErrorReporter.reportErrorWithLog("analyze_log", isLaunchUpload ? "isLaunchUpload" : "isDeveloperPull", url);
                        FileUtils.delete(path);
                        Logger.getLogger(TAG).i("[LogManager.uploadLog success] url=%s", url);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, Throwable error) {
                        Logger.getLogger(TAG).e(error, "[LogManager.uploadLog fail]");
                        // Once the shared budget is spent, a failed file simply stays on disk.
                        if (tryCount > 0) {
                            tryCount--;
                            upload(path, isLaunchUpload, isZip);
                        }
                    }

                    @Override
                    public void onProgress(long current, long max) {

                    }
                });

    }

    /**
     * Only detaches from EventBusHelper. The worker thread and its queued uploads keep running.
     */
    public void clear() {
        EventBusHelper.unregister(this);
    }
}
