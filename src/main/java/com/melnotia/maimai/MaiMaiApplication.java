package com.melnotia.maimai;

import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.log.LogManager;

/** The app's Application: BaseApplication's set-up, then the start-up calls of the app's parts. */
public class MaiMaiApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.getInstance().init(this);
        LogManager.getInstance().startWatch();
        LogManager.getInstance().uploadLogWhenLaunch();
        ModuleLauncher.initLoginAndChat();
    }
}
