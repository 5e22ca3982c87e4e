package com.melnotia.maimai.module.launch;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.login.presenter.LoginPresenter;

/**
 * The start page: shown while the app starts, then it sends the user on: with a stored session it
 * loads the user and goes to the home page; without one it opens the login page.
 */
public class LaunchActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        if (!UserSessionHelper.isLoggedIn()) {
            ModuleLauncher.goLogin(this);
            return;
        }
        LoginPresenter.login(this, new LoginPresenter.LoginGetUserListener() {
            @Override
            public void onSuccess() {
                AppRouter.goHomePage(LaunchActivity.this);
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
