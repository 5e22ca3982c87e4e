package com.melnotia.maimai.module.launch.rewards;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.login.net.LoginApiClient;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.NewUserRewordItem;

/** The new-user reward (a recharge bonus drawn on a wheel): loaded from the server and kept with its state. */
public final class RewardManager {
    private static final RewardManager INSTANCE = new RewardManager();

    private RewardManager() {
    }

    public static RewardManager getInstance() {
        return INSTANCE;
    }

    /** Loads the reward, keeps it, and shows it on the screen then on top (the home page that registering opened). */
    public void show(BaseActivity activity) {
        LoginApiClient.newUserReward().subscribe(new ResponseCallback<HttpResponse<NewUserRewordItem>>() {
            @Override
            public void onSuccess(HttpResponse<NewUserRewordItem> response) {
                AppState.newUserRewordItem.set(response.data);
                Activity top = ActivityUtils.getTopActivity();
                NewRewardDialog.show(top instanceof BaseActivity && !top.isFinishing() ? (BaseActivity) top : activity, true);
            }
        });
    }

    /** The reward's state (1 not drawn, 2 drawn) and the drawn slot, kept with it. */
    public void update(int status, int index) {
        NewUserRewordItem item = AppState.newUserRewordItem.get();
        if (item != null) {
            item.status = status;
            item.index = index;
            AppState.newUserRewordItem.set(item);
        }
    }
}
