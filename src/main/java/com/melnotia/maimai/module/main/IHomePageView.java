/*
 * Receives whether the login sign-in request succeeded or failed.
 */
package com.melnotia.maimai.module.main;

/**
 * @Description 登录签到结果回调
 */
public interface IHomePageView {
    void onLoginSignSuccess();
    void onLoginSignFailed();

}
