package com.melnotia.maimai;

import com.liulishuo.filedownloader.FileDownloader;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.log.LogManager;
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
    }
}
