/*
 * The login screen's controller. Each button first checks the phone field, which also saves the
 * calling code and number for next time, then makes a call through LoginApiClient; sending an SMS
 * code only shows a toast. Password, SMS and third-party logins all end in onCredential, which
 * stores the session and loads the user through LoginPresenter before sending the user on. The
 * Google and Snapchat fragments come from the layout and report through LoginResultCallback. Every
 * call is tied to the activity through addObserver and answered by Answer.
 */
package com.melnotia.maimai.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.login.fragment.GoogleLoginFragment;
import com.melnotia.maimai.login.fragment.LoginResultCallback;
import com.melnotia.maimai.login.fragment.SnapchatLoginFragment;
import com.melnotia.maimai.login.net.LoginApiClient;
import com.melnotia.maimai.login.presenter.LoginPresenter;
import com.melnotia.maimai.login.widget.PasswordLayout;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ToastUtils;

/**
 * The login page: phone and password, phone and SMS code, or a third party's sign-in (the Google
 * and Snapchat fragments), with the debug switch and the agreement text. A credential gives a
 * session; the user is then loaded and sent to the home page, or a new user to the profile page.
 */
public class LoginMainActivity extends BaseActivity implements LoginResultCallback {
    private EditText callingCodeField;
    private EditText phoneField;
    private PasswordLayout passwordLayout;
    private EditText smsCodeField;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callingCodeField = findViewById(R.id.et_login_calling_code);
        phoneField = findViewById(R.id.et_login_phone);
        passwordLayout = findViewById(R.id.pl_login_password);
        smsCodeField = findViewById(R.id.et_login_sms_code);
        passwordLayout.setHint(getString(R.string.login_password_hint));
        // A saved code of 0 or less is not filled in, so the field keeps its hint instead of
        // showing 0.
        if (UserSessionHelper.getCountryCode2() > 0) {
            callingCodeField.setText(String.valueOf(UserSessionHelper.getCountryCode2()));
        }
        phoneField.setText(UserSessionHelper.getLastPhoneNum2());

        findViewById(R.id.btn_login_next).setOnClickListener(v -> {
            if (checkPhone()) {
                // Password login answers with a bare token and no new-user flag, so it always goes
                // on as an existing user.
                addObserver(LoginApiClient.passwordLogin(callingCode(), phone(), passwordLayout.getText())
                        .subscribeWith(new Answer<LoginTokenBean>() {
                            @Override
                            public void onSuccess(HttpResponse<LoginTokenBean> response) {
                                onCredential(response.data, false);
                            }
                        }));
            }
        });
        findViewById(R.id.tv_login_send_sms).setOnClickListener(v -> {
            if (checkPhone()) {
                addObserver(LoginApiClient.sendSmsCode(callingCode(), phone())
                        .subscribeWith(new Answer<SendSmsCodeBean>() {
                            @Override
                            public void onSuccess(HttpResponse<SendSmsCodeBean> response) {
                                ToastUtils.show(R.string.login_sms_sent);
                            }
                        }));
            }
        });
        findViewById(R.id.btn_login_sms).setOnClickListener(v -> {
            if (checkPhone()) {
                // The code is trimmed but not checked here; an empty code is sent as it is.
                addObserver(LoginApiClient.smsLogin(callingCode(), phone(), smsCodeField.getText().toString().trim())
                        .subscribeWith(new Answer<LoginResultBean>() {
                            @Override
                            public void onSuccess(HttpResponse<LoginResultBean> response) {
                                onCredential(response.data.getToken(), response.data.isNewUser());
                            }
                        }));
            }
        });

        // The casts rely on these ids holding a GoogleLoginFragment and a SnapchatLoginFragment in
        // the layout.
        Fragment google = getSupportFragmentManager().findFragmentById(R.id.fragment_login_google);
        ((GoogleLoginFragment) google).setLoginCallBack(this);
        Fragment snapchat = getSupportFragmentManager().findFragmentById(R.id.fragment_login_snapchat);
        ((SnapchatLoginFragment) snapchat).setLoginCallback(this);
    }

    private int callingCode() {
        String code = callingCodeField.getText().toString().trim();
        // Only all-digit text counts: "86" gives 86, while "+86", blank or other text gives 0. The
        // empty check is needed because isDigitsOnly is true for empty text.
        return TextUtils.isDigitsOnly(code) && !code.isEmpty() ? Integer.parseInt(code) : 0;
    }

    private String phone() {
        return phoneField.getText().toString().trim();
    }

    /**
     * Only emptiness is checked, and the code and number are saved before any call, so they are
     * remembered even when the login then fails.
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(phone())) {
            ToastUtils.show(R.string.login_phone_empty);
            return false;
        }
        UserSessionHelper.setCountryCode2(callingCode());
        UserSessionHelper.setLastPhoneNum2(phone());
        return true;
    }

    /** The session that a credential gave: kept, then the user is loaded and sent on. */
    private void onCredential(LoginTokenBean token, boolean newUser) {
        UserSessionHelper.setCurrent(token.getUid());
        UserSessionHelper.setCurrent(token.getToken());
        // The next page opens only once the user has loaded; if loading fails, this page stays as
        // it is.
        LoginPresenter.login(this, new LoginPresenter.LoginGetUserListener() {
            @Override
            public void onSuccess() {
                if (newUser) {
                    ProfileActivity.start(LoginMainActivity.this);
                } else {
                    AppRouter.goHomePage(LoginMainActivity.this);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onLoginSuccess(LoginType loginResult) {
        addObserver(LoginApiClient.thirdPartyLogin(loginResult).subscribeWith(new Answer<LoginResultBean>() {
            @Override
            public void onSuccess(HttpResponse<LoginResultBean> response) {
                onCredential(response.data.getToken(), response.data.isNewUser());
            }
        }));
    }

    @Override
    public void onLoginFailure(LoginType loginResult, String msg) {
        // A blank message falls back to the generic failure text.
        ToastUtils.show(TextUtils.isEmpty(msg) ? getString(R.string.failed) : msg);
    }

    @Override
    public void onLoginCancel(LoginType loginResult) {
        ToastUtils.show(R.string.login_cancelled);
    }

    /** A login call's answer; a refusal shows the server's message or the text of its code. */
    private abstract static class Answer<T> extends ResponseCallback<HttpResponse<T>> {
        @Override
        public void onFailure(BaseException e) {
            // Nothing more is shown when showServerMsg() is true; otherwise a negative code shows
            // the exception's own message, and any other code shows the text ErrorMessages maps to
            // it.
            if (!e.showServerMsg()) {
                ToastUtils.show(e.getmErrCode() < 0 ? e.getMessage() : ErrorMessages.getErrorMessage(e.getmErrCode()));
            }
        }
    }
}
