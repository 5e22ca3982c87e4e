package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.module.setnotify.SetNotifyActivity;

/** The settings that Me opens: notifications, feedback, about, and logging out. */
public class SettingsActivity extends BaseActivity {
    /** About is started by its name: it compiles with the update manager of the home page's branch. */
    static final String ABOUT = "com.melnotia.maimai.module.setting.AboutActivity";

    /** Ends the stored session before the app restarts in another mode (About's debug switch). */
    public static void resetBeforeRestart(Activity activity) {
        UserSessionHelper.clearUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.settings_notify).setOnClickListener(v -> startActivity(new Intent(this, SetNotifyActivity.class)));
        findViewById(R.id.settings_feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedbackActivity.class)));
        findViewById(R.id.settings_about).setOnClickListener(v -> startActivity(new Intent().setClassName(this, ABOUT)));
        findViewById(R.id.settings_logout).setOnClickListener(v -> ModuleLauncher.logout(this));
    }
}
