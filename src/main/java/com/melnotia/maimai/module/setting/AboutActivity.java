/*
 * About screen that shows the app version and opens the service, privacy and EU privacy pages
 * through LaunchHelper. It also offers the update entry when UpdateManager reports a newer
 * version. In debug builds it appends the uid and sdid to the version text, shows a switch bound
 * to AppState.testVoiceEnabled, and shows a debug-mode row whose change is confirmed in a dialog.
 * Confirming stores the new mode in AppState.debugMode, waits 500 ms, resets settings on an IO
 * thread and only then relaunches the app.
 */
package com.melnotia.maimai.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.dallevex.keke.R;
import com.melnotia.appupdate.UpdateChecker;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ConfigManager;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.common.AppGlobals;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.launch.LaunchHelper;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.SwitchButton;
import com.melnotia.maimai.utils.AppInfo;
import com.melnotia.maimai.utils.DelayedTasks;

public class AboutActivity extends BaseActivity {
    /**
     * 显示当前版本
     */
    private TextView versionText;

    /**
     * 跳转到使用协议
     */
    private TextView serviceText;

    /**
     * 跳转到隐私协议
     */
    private TextView privacyText;

    /**
     * Starts as the current version name and is replaced by the new version name when an update
     * exists and a checker is available.
     */
    private TextView newVersionText;

    /**
     * 跳转到欧盟隐私协议
     */
    private TextView euroPrivacyText;

    private HeadView headView;

    private RelativeLayout newVersionLayout;

    /**
     * debugLayout and debugSwitch are looked up only in debug builds and stay null otherwise.
     */
    private View debugLayout;

    private SwitchButton debugSwitch;

    private Switch mTestVoiceSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newVersionLayout = findViewById(R.id.rl_about_newversion);
        newVersionText = findViewById(R.id.tv_about_newversion);
        versionText = findViewById(R.id.version);
        serviceText = findViewById(R.id.tv_about_service);
        privacyText = findViewById(R.id.tv_about_privacy);
        mTestVoiceSwitch = findViewById(R.id.swtich_test_voice);
        // The switch is set from AppState before any listener is attached, so this initial
        // setChecked does not write back; the listener is attached only in debug builds.
        mTestVoiceSwitch.setChecked(AppState.testVoiceEnabled);
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchHelper.open(AboutActivity.this, "", UrlConfig.Companion.SERVICE_URL, false);
            }
        });
        headView = findViewById(R.id.about_head);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.Companion.PRIVACY_URL;
                LaunchHelper.open(AboutActivity.this, "", url, false);
            }
        });
        euroPrivacyText = findViewById(R.id.tv_about_privacy_euro);
        euroPrivacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchHelper.open(AboutActivity.this, "", UrlConfig.Companion.EURO_PRIVACY_URL, false);
            }
        });

        setupDebugMode();
        // Example: a versionName of 1.2.0 gives the text v1.2.0, with the uid and sdid lines added
        // beneath it in debug builds.
        String versionName = AppInfo.versionName;
        String appVersion = "v" + versionName;
        if (AppGlobals.AppEnvironment.isDebugBuild()) {
            // If reading the uid or sdid throws, the trace is printed and the text stays as the
            // plain version.
            try {
                appVersion += "\nuid："+UserSessionHelper.getUid()+"\n sdid: "+ AppInfo.getSdid();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTestVoiceSwitch.setVisibility(View.VISIBLE);
            mTestVoiceSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each change copies the switch state into AppState.testVoiceEnabled, the
                        // same field the switch was initialised from.
                        AppState.testVoiceEnabled = mTestVoiceSwitch.isChecked();
                    }
                });
        }
        versionText.setText(appVersion);
        newVersionText.setText("v" + versionName);
        // Without a new version, this code gives the row no click listener, does not make the red
        // dot visible, and leaves the text at the current version.
        if (UpdateManager.getInstance().hasNewVersion()) {
            newVersionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 立刻更新
                    UpdateManager.getInstance().startUpdate();
                }
            });
            findViewById(R.id.v_about_redcircle).setVisibility(View.VISIBLE);
            UpdateChecker checker = UpdateManager.getInstance().getChecker();
            // When the checker is null, the text keeps the current version even though an update
            // is reported.
            if (checker != null) {
                newVersionText.setText("v" + checker.newVersionName());
            }
        }
    }

    private void setupDebugMode() {
        if (AppGlobals.AppEnvironment.isDebugBuild()) {
            debugLayout = findViewById(R.id.ll_about_layout);
            debugSwitch = findViewById(R.id.sb_about_debug);
            debugLayout.setVisibility(View.VISIBLE);
            debugSwitch.setChecked(AppGlobals.AppEnvironment.isDebugMode());
            debugLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The switch is flipped before the dialog opens so it previews the new state.
                    // The cancel button flips it back, and the sure button stores whatever the
                    // switch then shows.
                    debugSwitch.setChecked(!debugSwitch.isChecked());
                    // Cancelable and touch-outside cancelling are both set false, leaving the two
                    // buttons as the handlers that settle the switch state.
                    PTPowerDialog.Companion.create(AboutActivity.this)
                        .setDialogCancelable(false)
                        .setCancelTouchOutside(false)
                        .setContent("准备重启！")
                        .setCancelButton((CharSequence) "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                debugSwitch.setChecked(!debugSwitch.isChecked());
                            }
                        })
                        .setSureButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The mode is set before the restart is scheduled, and restartApp
                                // then runs 500 ms later.
                                AppState.debugMode.set(debugSwitch.isChecked());
                                DelayedTasks.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        restartApp();
                                    }
                                }, 500);
                            }
                        }).showDialog();
                }
            });
        }
    }

    /**
     * 重启app
     */
    private void restartApp() {
        // resetSettings runs in the task body. AppUtils.relaunchApp(true) is called only from the
        // result callback, after that body has returned.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                // Runs on a ThreadUtils IO thread; the null result is passed on to onSuccess and
                // not used there.
                resetSettings();
                return null;
            }

            private void resetSettings() {
                SettingsActivity.resetBeforeRestart(AboutActivity.this);
                ConfigManager.getInstance().setDebugMode(false);
            }

            @Override
            public void onSuccess(String result) {
                // Relaunch happens only after the background body returns normally; if
                // resetSettings throws, onSuccess is not reached and the app is not relaunched.
                AppUtils.relaunchApp(true);
            }
        });
    }

}
