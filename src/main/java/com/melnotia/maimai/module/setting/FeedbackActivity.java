/*
 * Collects feedback text, with optional phone and QQ, and submits it over HTTP. onCreate calls
 * initViews, which binds the views and wires the submit button to submitFeedback. It also adds a
 * text watcher that enables the button only while the content is non-empty and refreshes a
 * character counter. submitFeedback builds the request map, shows progress, and subscribes a
 * callback. The callback hides progress and then either shows an error toast or shows a success
 * toast and closes the screen.
 */
package com.melnotia.maimai.module.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpCallback;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.property.Property;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity{

    private EditText contentEdit;
    private EditText phoneEdit;
    private EditText qqEdit;
    private TextView countView;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    private void submitFeedback(){
        String content = contentEdit.getText().toString();
        // Empty content sends nothing and shows nothing. The watcher normally keeps the button
        // disabled in that state anyway.
        if(TextUtils.isEmpty(content)){
            return;
        }

        String qq = qqEdit.getText().toString();
        String phone = phoneEdit.getText().toString();

        Map<String, Object> params = new HashMap<>();
        // The uid is always sent, and userName only when the user property exists. qq and mobile
        // are added only when typed, so blank fields are left out of the map rather than sent as
        // empty strings.
        params.put("uid", UserSessionHelper.getUid());

        Property userProperty = AppGlobals.userInfoProperty;
        if(userProperty != null){
            params.put("userName", ((UserInfo) userProperty.get()).sNick);
        }

        params.put("content", content);

        if(!TextUtils.isEmpty(qq)){
            params.put("qq", qq);
        }

        if(!TextUtils.isEmpty(phone)){
            params.put("mobile", phone);
        }
        showProgress();
        // The subscription is handed to the base activity through addObserver. Progress is
        // dismissed on both paths, but only success finishes the activity, so after a failure the
        // typed text stays for another try.
        addObserver(MaiMaiAgent.feedbackSubmit(params).subscribeWith(new HttpCallback<HttpResponse<String>>() {
            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
                dismissProgress();
                ToastUtils.show(R.string.something_is_wrong_please_contact);
            }

            @Override
            public void onSuccess(HttpResponse<String> response) {
                dismissProgress();
                ToastUtils.show(R.string.succeed);
                finish();
            }
        }));
    }

    private void initViews(){
        contentEdit = (EditText)findViewById(R.id.feedback_edit);
        phoneEdit = (EditText)findViewById(R.id.feedback_phone);
        qqEdit = (EditText)findViewById(R.id.feedback_qq);
        countView = (TextView)findViewById(R.id.feedback_count);
        submitButton = (Button) findViewById(R.id.feedback_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
        // Until the first edit, the button's enabled state is whatever the layout gives it.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing "hello" enables the button and shows "5/400". Clearing the field disables
                // it and shows "0/400". The counter only displays the length; nothing here limits
                // it.
                if(editable.toString().length() == 0){
                    submitButton.setEnabled(false);
                }else{
                    submitButton.setEnabled(true);
                }

                countView.setText(editable.toString().length() + "/400");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
