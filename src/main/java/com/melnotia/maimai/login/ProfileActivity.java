/*
 * Lets a new user pick a nickname and gender and registers them with the server. The nickname
 * field starts with the loaded user's nick. On success the in-memory user gets what was sent, the
 * home page opens, and the reward dialog follows when the answer says a reward was granted. A
 * failure shows a toast unless the server's message covers it.
 */
package com.melnotia.maimai.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.net.LoginApiClient;
import com.melnotia.maimai.module.launch.rewards.RewardManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.ToastUtils;

/**
 * The profile page of a new user: nickname and gender, registered on the server; then the home
 * page, with the new-user reward when the server grants one.
 */
public class ProfileActivity extends BaseActivity {
    private EditText nicknameField;
    private RadioGroup genderGroup;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfileActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nicknameField = findViewById(R.id.et_profile_nickname);
        genderGroup = findViewById(R.id.rg_profile_gender);
        UserInfo user = AppState.currentUser.get();
        if (user != null) {
            nicknameField.setText(user.sNick);
        }
        findViewById(R.id.btn_profile_done).setOnClickListener(v -> register());
    }

    private void register() {
        // The nickname is trimmed but not checked, so an empty name is sent as it is.
        String nickname = nicknameField.getText().toString().trim();
        // Any choice other than the female button, including no choice at all, gives male.
        int gender = genderGroup.getCheckedRadioButtonId() == R.id.rb_profile_female ? UserInfo.SEX_FEMALE : UserInfo.SEX_MALE;
        addObserver(LoginApiClient.registerUser(nickname, gender).subscribeWith(new ResponseCallback<HttpResponse<LoginSetUserRsp>>() {
            @Override
            public void onSuccess(HttpResponse<LoginSetUserRsp> response) {
                UserInfo user = AppState.currentUser.get();
                if (user != null) {
                    user.sNick = nickname;
                    user.iGender = gender;
                    AppState.currentUser.set(user);
                }
                AppRouter.goHomePage(ProfileActivity.this);
                // A null body counts as no reward.
                if (response.data != null && response.data.isHasReward()) {
                    // The reward is shown over this activity right after the home page has been
                    // started.
                    RewardManager.getInstance().show(ProfileActivity.this);
                }
            }

            @Override
            public void onFailure(BaseException e) {
                if (!e.showServerMsg()) {
                    // Unlike the login page, positive codes are mapped through the subcode
                    // variant, with subcode 0.
                    ToastUtils.show(e.getmErrCode() < 0 ? e.getMessage() : ErrorMessages.getErrorMessageWithSubcode(e.getmErrCode(), 0));
                }
            }
        }));
    }
}
