package com.melnotia.maimai.module.main;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.BottomNavRedTipsEvent;

/** The Party tab's lists were just loaded and seen: its red dot goes. */
public class MainRefresher {

    public void refresh() {
        EventBusHelper.post(new BottomNavRedTipsEvent(HomePageActivity.TAB_PARTY, 0));
    }
}
