package com.melnotia.maimai.module.main;

import com.melnotia.appupdate.UpdateManager;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.BottomNavRedTipsEvent;

/** The Me tab's red dot follows its settings item's: a newer release of the app is out. */
public class MainTabRefresher {

    public void refresh() {
        EventBusHelper.post(new BottomNavRedTipsEvent(HomePageActivity.TAB_ME, UpdateManager.getInstance().hasNewVersion() ? 1 : 0));
    }
}
