package com.melnotia.maimai.login;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stands for the app component (the home page's) in the tests: records the actions it is called with. */
public class RecordedAppComponent implements IComponent {
    public static final List<String> actions = new CopyOnWriteArrayList<>();

    @Override
    public String getName() {
        return "AppComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        actions.add(cc.getActionName());
        return false;
    }
}
