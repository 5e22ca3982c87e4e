package com.melnotia.appupdate;

import io.reactivex.Observable;

/**
 * Asks whether a newer release of the app is out. checkUpdate emits the checker itself, its
 * answers filled in, when an update is to be offered, and fails otherwise.
 */
public interface UpdateChecker {

    /** cachedInfo: a release already known (the app's own type), or null to ask the server. */
    Observable<UpdateChecker> checkUpdate(Object cachedInfo);

    String downloadUrl();

    boolean isNeedNotice();

    boolean hasUpdate();

    String updateDesc();

    boolean forceUpdate();

    /** The installed version. */
    String versionName();

    String newVersionName();

    boolean showOfficeDownload();
}
