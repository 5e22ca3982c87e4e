/*
 * Starts the app's parts in a fixed order when the process starts. First comes the base set-up,
 * then the crash handler, logging with its watch and launch upload, the login and chat modules,
 * and the file downloader. Last, a remote configuration fetch is started; it completes later on
 * its own callback, after onCreate has returned. Screens that need the fetched configuration hear
 * of it through the event that the callback posts, not from onCreate.
 */
package com.melnotia.maimai;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.liulishuo.filedownloader.FileDownloader;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.FetchConfigEvent;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.model.remoteconfig.CommonConfig;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.my_common_plugin.CrashHandler;

/** The app's Application: BaseApplication's set-up, then the start-up calls of the app's parts. */
public class MaiMaiApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.Companion.getInstance().init(this);
        LogManager.getInstance().init(this);
        LogManager.getInstance().startWatch();
        LogManager.getInstance().uploadLogWhenLaunch();
        ModuleLauncher.initLoginAndChat();
        FileDownloader.setupOnApplicationOnCreate(this);
        fetchRemoteConfig();
    }

    /** The remote configuration: its "commons" kept as the app's common config, then the sticky FetchConfigEvent. */
    private static void fetchRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            String commons = remoteConfig.getString("commons");
            // A failed fetch, or a successful one with an empty "commons", leaves the stored
            // common config unchanged. The event below is posted in every case.
            if (task.isSuccessful() && !TextUtils.isEmpty(commons)) {
                AppGlobals.commonConfigProperty.set(JsonUtils.fromJson(commons, CommonConfig.class));
            }
            FetchConfigEvent event = new FetchConfigEvent();
            // success reflects only the fetch, so it is true even when "commons" was empty and
            // nothing was stored.
            event.success = task.isSuccessful();
            EventBusHelper.postSticky(event);
        });
    }
}
