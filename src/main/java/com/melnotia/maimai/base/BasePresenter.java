package com.melnotia.maimai.base;

/** Presenter of a CBaseActivity; released when the screen is destroyed. */
public interface BasePresenter {
    void onDestroy();
}
