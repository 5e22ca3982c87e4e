/*
 * A password input row built from an inflated layout: an EditText, a show/hide toggle and a clear
 * button. The toggle swaps the field's transformation method between masked and plain text and
 * tracks which state is active in passwordVisible. The clear button empties the field. One
 * internal TextWatcher forwards every text event to an optional external watcher set by callers,
 * then shows the clear button only when the trimmed text is nonempty.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnotia.maimai.login.R;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;

/**
 * 密码输入框view
 */
public class PasswordLayout extends PowerRelativeLayout {

    private EditText passwordField;
    private ImageView visibilityToggle;
    private ImageView clearButton;
    private boolean passwordVisible = false;
    private TextWatcher externalWatcher;

    public PasswordLayout(Context context) {
        super(context);
        initViews();
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PasswordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Called from every constructor. The three views must exist in the inflated layout with these
     * ids, or the listener setup below fails on null.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_login_password, this, true);
        passwordField = (EditText) findViewById(R.id.iv_pwdlayout_et);
        visibilityToggle = (ImageView) findViewById(R.id.iv_pwdlayout_show_or_hide);
        clearButton = (ImageView) findViewById(R.id.iv_pwdlayout_clear);

        visibilityToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read before the switch and restored after it, so swapping the
                // transformation method does not move the cursor.
                int start = passwordField.getSelectionStart();
                int end = passwordField.getSelectionEnd();
                if (passwordVisible) {
                    //再次点击后隐藏输入框
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //切换图标
                    visibilityToggle.setImageResource(R.drawable.ic_pwd_hide);
                    passwordVisible = false;
                } else {
                    //点击密码可见按钮，输入框文字可见
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //切换图标
                    visibilityToggle.setImageResource(R.drawable.ic_pwd_show);
                    passwordVisible = true;
                }
                passwordField.setSelection(start, end);
            }
        });

        // Setting empty text fires the watcher below, which hides this button and notifies the
        // external watcher.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除密码
                passwordField.setText("");
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (externalWatcher != null) {
                    externalWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (externalWatcher != null) {
                    externalWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The external watcher is notified before the clear button is updated.
                if (externalWatcher != null) {
                    externalWatcher.afterTextChanged(s);
                }
                // getText trims the text, so a field holding only spaces also hides the clear
                // button.
                if (TextUtils.isEmpty(getText())) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setHint(String hint) {
        passwordField.setHint(hint);
    }

    /**
     * Returns the trimmed text, so leading and trailing spaces typed into the field never reach
     * callers.
     */
    public String getText() {
        String text = passwordField.getText().toString().trim();
        return text;
    }

    /**
     * Only one external watcher is held: a later call replaces it, and null stops forwarding. The
     * internal watcher is added once in initViews, so this can be set before or after the user
     * starts typing.
     */
    public void setTextWatcher(TextWatcher watcher) {
        externalWatcher = watcher;
    }
}
