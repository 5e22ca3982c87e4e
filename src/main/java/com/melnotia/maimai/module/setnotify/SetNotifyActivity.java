/*
 * Settings screen for notification preferences, each kept as a boolean in SpUtils storage that
 * reads as true when unset. onCreate loads the voice, vibrate and open-room values into their
 * switches. onResume then reconciles the push and open-room values with whether the system allows
 * this app's notifications, and writes false back when it does not. Switch clicks store the new
 * choice directly, except open-room, which is first sent to the server through MaiMaiAgent and
 * stored only when the request succeeds. While system notifications are off, clicks on the push or
 * open-room switch call openSettings instead of storing anything.
 */
package com.melnotia.maimai.module.setnotify;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.PrefKeys;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.common.AppGlobals;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.ui.widget.SettingItemView;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ToastUtils2;

public class SetNotifyActivity extends BaseActivity {

    private  static final  String TAG="SetNotifyActivity";
    /**
     * Same object as this, kept so the anonymous click listeners can pass it where a Context is
     * needed.
     */
    private Context context;
    private SettingItemView notifyItem;
    /**
     * Holds the voice and vibrate rows; it is visible only while push receiving is on.
     */
    private LinearLayout childLayout;
    private SettingItemView voiceItem;
    private SettingItemView vibrateItem;
    private SettingItemView openRoomItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // Every view is looked up before any switch is set or listener attached, because
        // setListeners and onResume between them use all of these fields.
        notifyItem= (SettingItemView) findViewById(R.id.notify_item);
        childLayout= (LinearLayout) findViewById(R.id.notify_child);
        voiceItem= (SettingItemView) findViewById(R.id.notify_voice);
        vibrateItem= (SettingItemView) findViewById(R.id.notify_vibrate);
        openRoomItem = (SettingItemView) findViewById(R.id.notify_open_room);

        if (isVoiceEnabled()) {
            voiceItem.setSwitchFast(true);
        }
        else {
            voiceItem.setSwitchFast(false);
        }

        if (isVibrateEnabled()) {
            vibrateItem.setSwitchFast(true);
        }
        else {
            vibrateItem.setSwitchFast(false);
        }

        // This initial open-room state is provisional: onResume runs after onCreate and overwrites
        // it, forcing false when system notifications are off.
        openRoomItem.setSwitchFast(isOpenRoomEnabled());
        setListeners();
    }

    private void setListeners() {
        notifyItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system-level permission is checked first. With it off, the switch value is
                // neither stored nor reflected in the child rows, and onResume resets the row
                // whenever the screen resumes.
                if(NotificationManagerCompat.from(context).areNotificationsEnabled()){
                    // The switch's checked state, read inside the click, is taken as the requested
                    // value: true stores "receive_push" as true and shows the voice and vibrate
                    // rows, and false hides them.
                    if(notifyItem.getSwitchButton().isChecked()){
                        SpUtils.putBoolean(context,"receive_push",true);
                        childLayout.setVisibility(View.VISIBLE);

                    }else{
                        SpUtils.putBoolean(context,"receive_push",false);
                        childLayout.setVisibility(View.GONE);
                    }
                }else {
                    AppGlobals.AppEnvironment.openSettings(SetNotifyActivity.this);
                }
            }
        });
        voiceItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(voiceItem.getSwitchButton().isChecked()){
                    // Voice and vibrate are stored locally only, with no permission check or
                    // server call; their rows are hidden while push receiving is off.
                    SpUtils.putBoolean(Utils.getApp(), PrefKeys.KEY_VOICE,true);
                }else {
                    SpUtils.putBoolean(Utils.getApp(), PrefKeys.KEY_VOICE,false);
                }
            }
        });
        vibrateItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vibrateItem.getSwitchButton().isChecked()){
                    SpUtils.putBoolean(Utils.getApp(),PrefKeys.KEY_VIBRATE,true);
                }else {
                    SpUtils.putBoolean(Utils.getApp(),PrefKeys.KEY_VIBRATE,false);
                }
            }
        });

        openRoomItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    // the new state is sent; on success it is stored
                    final int on = isOpenRoomEnabled() ? 0 : 1;
                    // The value of on is captured before the request, so the callback acts on what
                    // was sent. For example, stored true sends 0, and on success false is stored
                    // and the switch turns off.
                    addObserver(MaiMaiAgent.updateFollowJoinConfig(on).subscribeWith(new ResponseCallback<HttpResponse<String>>() {

                        // Success writes the sent value into KEY_OPEN_ROOM and sets the switch to
                        // match, so the stored and shown states agree; with on equal to 1 the
                        // stored value becomes true.
                        @Override
                        public void onSuccess(HttpResponse<String> data) {
                            if (on == 0) {
                                ToastUtils2.show(R.string.succeed);
                                SpUtils.putBoolean(Utils.getApp(), PrefKeys.KEY_OPEN_ROOM, false);
                                openRoomItem.setSwitchFast(false);
                            } else {
                                ToastUtils2.show(R.string.succeed);
                                SpUtils.putBoolean(Utils.getApp(), PrefKeys.KEY_OPEN_ROOM, true);
                                if (openRoomItem != null) {
                                    openRoomItem.setSwitchFast(true);
                                }
                            }
                            Logger.forTag(TAG).info("updateConfig open room success "+ (on != 0));
                        }

                        // Nothing was stored for this attempt, so the switch is reset from the
                        // unchanged stored value, undoing whatever state the click left it in. For
                        // example, with stored true and a failed request, the switch shows true
                        // again.
                        @Override
                        public void onFailure(BaseException ex) {
                            ToastUtils2.show(AppGlobals.ResourceUtils.getString(R.string.comm_error_code, ex.getmErrCode()));
                            Logger.forTag(TAG).info("updateConfig open room error"+ ex.getMessage());
                            if (openRoomItem != null) {
                                openRoomItem.setSwitchFast(isOpenRoomEnabled());
                            }
                        }
                    }));
                } else {
                    AppGlobals.AppEnvironment.openSettings(SetNotifyActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push shows as on only when the system allows notifications and the stored value is true,
        // with unset counting as true. The result is written back, so a stored true becomes false
        // while system notifications are off.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()&&isPushEnabled()) {
            SpUtils.putBoolean(Utils.getApp(),"receive_push",true);

            notifyItem.setSwitchFast(true);
            childLayout.setVisibility(View.VISIBLE);
        }else {
            notifyItem.setSwitchFast(false);
            childLayout.setVisibility(View.GONE);
            SpUtils.putBoolean(Utils.getApp(), "receive_push",false);
        }
        //保持开启房间状态显示
        if(NotificationManagerCompat.from(this).areNotificationsEnabled()&&isOpenRoomEnabled()){
            SpUtils.putBoolean(Utils.getApp(), PrefKeys.KEY_OPEN_ROOM,true);
            openRoomItem.setSwitchFast(true);
        } else {
            openRoomItem.setSwitchFast(false);
            SpUtils.putBoolean(Utils.getApp(), PrefKeys.KEY_OPEN_ROOM,false);
        }
    }

    /**
     * Each getter below defaults to true when its key has never been written.
     */
    private boolean isVoiceEnabled() {
        return SpUtils.getBoolean(Utils.getApp(), PrefKeys.KEY_VOICE, true);
    }
    private boolean isVibrateEnabled(){
        return  SpUtils.getBoolean(Utils.getApp(),PrefKeys.KEY_VIBRATE,true);
    }

    private boolean isPushEnabled(){
        return  SpUtils.getBoolean(Utils.getApp(),"receive_push",true);
    }

    private boolean isOpenRoomEnabled() {
        return SpUtils.getBoolean(Utils.getApp(), PrefKeys.KEY_OPEN_ROOM, true);
    }
}
