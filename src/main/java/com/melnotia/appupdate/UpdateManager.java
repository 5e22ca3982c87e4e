package com.melnotia.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.melnotia.appupdate.event.DownloadStateEvent;
import com.melnotia.appupdate.event.UpdateClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the release that the app's checker offered and shows the update prompt. The
 * prompt's button hands the new release to the system: the store's page, or the official file.
 */
public final class UpdateManager {
    public static final String TAG = "UpdateAlertDialogFragment";
    private static final UpdateManager INSTANCE = new UpdateManager();
    private UpdateChecker checker;

    private UpdateManager() {
        EventBus.getDefault().register(this);
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /** Asks the checker; a release it offers is kept and its prompt shown. */
    public Disposable check(UpdateChecker updateChecker) {
        return updateChecker.checkUpdate(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(offered -> {
                    checker = offered;
                    startUpdate();
                }, error -> {
                });
    }

    public UpdateChecker getChecker() {
        return checker;
    }

    /** The offered release's answers (its text, whether it is forced). */
    public UpdateChecker getUpdateConfig() {
        return checker;
    }

    public boolean hasNewVersion() {
        return checker != null && checker.hasUpdate();
    }

    /** Shows the prompt of the offered release on the screen on top (or on its own screen without one). */
    public void startUpdate() {
        if (checker == null) {
            return;
        }
        Activity top = ActivityUtils.getTopActivity();
        if (top instanceof FragmentActivity && !top.isFinishing()) {
            ((FragmentActivity) top).getSupportFragmentManager().beginTransaction()
                    .add(UpdateAlertDialogFragment.newInstance(), TAG).commitAllowingStateLoss();
            return;
        }
        Context context = Utils.getApp();
        context.startActivity(new Intent(context, UpdateDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Subscribe
    public void onUpdateClick(UpdateClickEvent event) {
        if (checker == null) {
            return;
        }
        Context context = Utils.getApp();
        String url = event.type == 2 ? checker.downloadUrl() : "market://details?id=" + context.getPackageName();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        EventBus.getDefault().post(new DownloadStateEvent(3));
    }
}
