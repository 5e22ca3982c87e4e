/*
 * Lets the user edit the current room's description. The field is prefilled from
 * RoomManagerHelper, a counter shows the typed length against 300, and Save sends an
 * EditRoomDescReq through MixPermissionHelper and closes the screen. onCreate must find the views
 * before initListener runs, because the listeners and the prefill use them.
 */
package com.melnotia.maimai.module.chatroom;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.net.model.jce.EditRoomDescReq;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.RequestIdUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.utils.roomManager.RoomManagerHelper;

import java.util.Locale;

/**
 * 房间简介编辑页面
 */

public class RoomDescEditActivity extends BaseActivity {

    private HeadView headView;
    private EditText descEdit;
    private TextView noticeView;


    /**
     * Shows the length over the given maximum: 42 typed chars with a maximum of 300 gives
     * "42/300". Locale.ENGLISH keeps the digits ASCII whatever the device locale is. The limit is
     * only displayed here, not enforced.
     */
    private void updateCount(int MAX_MENU_NAME) {
        String menuName = descEdit.getText().toString();
        if (StringUtils.isEmpty((CharSequence) menuName)) {
            menuName = "";
        }
        noticeView.setText(String.format(Locale.ENGLISH,"%d/%d", menuName.length(), MAX_MENU_NAME));
    }

    private void initListener() {
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the prefill below, because this watcher is
                // added before setText is called.
                updateCount(300);
            }
        });

        headView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideSoftInput(descEdit);
                onBackPressed();
            }
        });

        headView.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDesc();
            }
        });
        String desc = RoomManagerHelper.getRoomDesc();
        // Empty descriptions, and those that StringUtils.isNullText flags, are shown as an empty
        // field.
        if (StringUtils.isEmpty((CharSequence) desc)||StringUtils.isNullText(desc)) {
            desc =  "";
        }
        descEdit.setText(desc);
        // Moves the cursor to the end of the prefilled text. Any exception is only printed, so the
        // screen still opens.
        if (!TextUtils.isEmpty(desc)) {
            try {
                descEdit.setSelection(descEdit.getText().length());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void submitDesc(){
        KeyboardUtils.hideSoftInput(descEdit);
        String desc = descEdit.getText().toString();
        EditRoomDescReq req = new EditRoomDescReq();
        req.tId = RequestIdUtils.createTid();
        req.lRoomId = RoomManager.getRoomId();
        req.content = desc;
        // An empty description is sent as two spaces rather than as empty content.
        if(StringUtils.isEmpty((CharSequence) req.content)){
            req.content = "  ";
        }
        // The request is sent and the screen closes at once; no result is awaited here.
        MixPermissionHelper.editRoomDesc(req, 3);
        onBackPressed();
    }



    private void bindViews(){
        headView = (HeadView) findViewById(R.id.hv_room_desc_edit);
        descEdit = (EditText) findViewById(R.id.edit_room_desc);
        noticeView = (TextView) findViewById(R.id.tx_notice_max_ems);
        headView.setTitleText(getString(R.string.room_message));
        headView.setRightTv(getString(R.string.room_desc_save));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        initListener();
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.activity_room_desc_edit;
    }
}
