/*
 * Decides whether to offer an app update and exposes the result through the UpdateChecker
 * interface. checkUpdate returns a lazy Observable: with no cached info it queries the server when
 * subscribed, and otherwise it reads a cached GetAppUpInfoRsp. When an update should be shown, it
 * copies the response fields into this object's fields and emits the checker itself. When not, it
 * posts a DismissEvent on the default EventBus and errors with "no update". The getters read those
 * fields, so they carry data only after an emission.
 */
package com.melnotia.maimai.update;

import com.blankj.utilcode.util.AppUtils;
import com.melnotia.appupdate.UpdateChecker;
import com.melnotia.appupdate.event.DismissEvent;
import com.melnotia.appupdate.util.VersionUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetAppUpInfoRsp;
import com.melnotia.maimai.utils.AppInfo;
import com.melnotia.maimai.utils.UpdateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class AppUpdateChecker implements UpdateChecker {
    private static final String TAG = "AppUpdateChecker";
    private String url;
    private String version;
    private String updateDesc;
    private boolean force;
    private boolean isNeedNotice;
    private boolean showOfficeDownload;

    @Override
    public Observable<UpdateChecker> checkUpdate(final Object cachedInfo) {
        // Without cached info, ask the server for the latest version
        if (cachedInfo == null) {
            return Observable.create(new ObservableOnSubscribe<UpdateChecker>() {
                @Override
                public void subscribe(final ObservableEmitter<UpdateChecker> emitter) throws Exception {
                    // Sends the running app version, the constant 2 and the app channel; the
                    // captured emitter is completed or failed later from the response callback,
                    // not from subscribe itself.
                    MaiMaiAgent.getAppUpInfo(AppInfo.getAppVersion(), 2, AppInfo.appChannel).subscribe(new ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            handleResponse((HttpResponse) data);
                        }

                        @Override
                        public void onFailure(BaseException e) {
                            // Request failures error the stream without posting DismissEvent,
                            // unlike the no-update paths.
                            emitter.onError(e);
                        }

                        public void handleResponse(HttpResponse<GetAppUpInfoRsp> data) {
                            Logger.tag("MaiMaiAgent").logFormat("/support/app/getAppUpInfo %s", data);
                            // All four must hold: a successful response, a body, a server version
                            // newer than the installed one according to VersionUtils, and the
                            // server asking for a notice. For example, a newer version with
                            // isNeedNotice false still ends in the no-update branch.
                            if (data.success && data.data != null && VersionUtils.isNewer(data.data.sVersion) && data.data.isNeedNotice) {
                                // force is read before the check so that a forced update shows
                                // whatever UpdateUtils.shouldNotify returns.
                                force = data.data.isForce;
                                if (force || UpdateUtils.shouldNotify()) {
                                    // markNotified runs before the fields are filled and the
                                    // checker is emitted.
                                    UpdateUtils.markNotified();
                                    Logger.tag(TAG).log("need update");
                                    force = data.data.isForce;
                                    updateDesc = data.data.sNotice;
                                    url = data.data.sUrl;
                                    version = data.data.sVersion;
                                    isNeedNotice = data.data.isNeedNotice;
                                    showOfficeDownload = data.data.showOfficeDownload;
                                    emitter.onNext(AppUpdateChecker.this);
                                    emitter.onComplete();
                                } else {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new DismissEvent());
                                    emitter.onError(new Exception("no update"));
                                }
                            } else {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new DismissEvent());
                                emitter.onError(new Exception("no update"));
                            }
                        }

                    });
                }
            });
        }


        // On the cached path only force and shouldNotify are checked; version and isNeedNotice are
        // not checked again. A null or wrong-typed cachedInfo fails at the cast or the field read
        // and lands in the catch, which posts a dismiss and errors with that throwable.
        return Observable.create(new ObservableOnSubscribe<UpdateChecker>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateChecker> emitter) throws Exception {
                try {
                    GetAppUpInfoRsp data = (GetAppUpInfoRsp) cachedInfo;
                    force = data.isForce;
                    if (force || UpdateUtils.shouldNotify()) {
                        UpdateUtils.markNotified();
                        updateDesc = data.sNotice;
                        url = data.sUrl;
                        version = data.sVersion;
                        isNeedNotice = data.isNeedNotice;
                        showOfficeDownload = data.showOfficeDownload;
                        emitter.onNext(AppUpdateChecker.this);
                        emitter.onComplete();
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DismissEvent());
                        emitter.onError(new Exception("no update"));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DismissEvent());
                    emitter.onError(e);
                }
            }
        });


    }


    @Override
    public String downloadUrl() {
        return url;
    }

    @Override
    public boolean isNeedNotice() {
        return isNeedNotice;
    }

    /**
     * Recomputed on each call from the stored server version rather than taken from a flag set
     * during checkUpdate.
     */
    @Override
    public boolean hasUpdate() {
        return VersionUtils.isNewer(version);
    }

    @Override
    public String updateDesc() {
        return updateDesc;
    }

    @Override
    public boolean forceUpdate() {
        return force;
    }

    /**
     * Returns the installed version from AppUtils, while newVersionName returns the server's
     * version.
     */
    @Override
    public String versionName() {
        return AppUtils.getAppVersionName();
    }

    @Override
    public String newVersionName() {
        return version;
    }

    @Override
    public boolean showOfficeDownload() {
        return showOfficeDownload;
    }
}
