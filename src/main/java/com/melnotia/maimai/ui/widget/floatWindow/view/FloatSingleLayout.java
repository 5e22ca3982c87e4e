/*
 * Shows a small floating bubble for the current chat room with the user's avatar, the room's guest
 * count, the user's mic state icon and a speaking wave ring. A caller fills it through updateSeat,
 * which also calls attachListeners to subscribe the view to the app event bus and register it as a
 * chat-room callback with OpenCallManager; detachListeners undoes both. While attached, bus events
 * refresh the mic icon and guest count, and speaking callbacks start the wave. A kick aimed at the
 * current user leaves the room and posts a FloatCloseEvent.
 */
package com.melnotia.maimai.ui.widget.floatWindow.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.IChatRoomCallback;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.message.Messager;
import com.melnotia.maimai.common.AppGlobals;
import com.melnotia.maimai.events.ChatEvent;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.ui.widget.floatWindow.event.FloatCloseEvent;
import com.melnotia.maimai.utils.AmountFormatter;
import com.melnotia.maimai.utils.ToastUtils2;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import io.agora.openacall.OpenCallManager;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FloatSingleLayout extends FrameLayout implements Messager, IChatRoomCallback {

    private final ImageView avatarView;
    private long roomId;
    private TextView guestCount;
    private ImageView micIcon;
    private SeatLightView seatLightView;
    private RoomSeatInfo seatInfo;

    private DecimalFormat decimalFormat = new DecimalFormat("#.0");

    public FloatSingleLayout(Context context) {
        this(context, null);
    }

    /**
     * Inflates the bubble layout into this frame, then looks up its child views; the wave ring
     * gets a starting radius of dp20 and a stroke width of dp1 from dimension resources.
     */
    public FloatSingleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.float_littlesingle_layout, this);
        seatInfo = RoomManager.getSeatInfo(UserSessionHelper.getUid());
        avatarView = (ImageView) findViewById(R.id.float_id);
        micIcon = (ImageView) findViewById(R.id.iv_microphones);
        guestCount = (TextView) findViewById(R.id.tv_guest);
        seatLightView = findViewById(R.id.chat_room_talking_anim);
        seatLightView.setInitRadius(AppGlobals.ResourceUtils.getDimen(R.dimen.dp20));
        seatLightView.setWaveStroke(AppGlobals.ResourceUtils.getDimen(R.dimen.dp1));
    }


    /**
     * Stores roomId so a later kick can leave that room, and renders the guest number through
     * AmountFormatter; enter and exit notifications later overwrite that text with plain digits
     * capped at 999.
     */
    public void updateSeat(String avatarUrl, String nickName, int guestNum, long uid, long roomId, SeatLightWave wave) {
        attachListeners();
        this.roomId = roomId;
        guestCount.setText(AmountFormatter.formatCount(guestNum));
        // The unlogged-in personal icon is the placeholder shown while the avatar loads or if it
        // fails.
        ImageLoader2.loadWithPlaceholder(com.blankj.utilcode.util.Utils.getApp(), avatarView, avatarUrl, R.drawable.icon_personal_unlogin);
        updateMicIcon();

        if (seatLightView != null)
            seatLightView.setSeatLightWave(wave);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Lets the frame handle the change first, then forwards it to the FloatWindowManager
        // singleton so the window manager can react to rotation and other configuration changes.
        super.onConfigurationChanged(newConfig);
        FloatWindowManager.getInstance().onConfigurationChanged(newConfig);
    }

    public void attachListeners() {
        bind();
        OpenCallManager.getInstance().registerChatRoom(this);
        updateMicIcon();
    }

    public void detachListeners() {
        unbind();
        OpenCallManager.getInstance().unRegisterChatRoom(this);
    }

    /**
     * Reads the current user's mic state from RoomManager: 1 shows the open icon, while 0 and 2
     * both show the closed icon; any other value leaves the icon as it was.
     */
    private void updateMicIcon() {
        if (micIcon == null) return;
        if (RoomManager.getMicStatus(UserSessionHelper.getUid()).getState() == 0) {
            //关闭
            micIcon.setImageResource(R.drawable.icon_microphone_close);
        } else if (RoomManager.getMicStatus(UserSessionHelper.getUid()).getState() == 1) {
            //开麦
            micIcon.setImageResource(R.drawable.icon_microphone_open);
        } else if (RoomManager.getMicStatus(UserSessionHelper.getUid()).getState() == 2) {
            //禁麦
            micIcon.setImageResource(R.drawable.icon_microphone_close);
        }


    }

    public void startTalkingAnim() {
        if (seatLightView != null)
            post(new Runnable() {
                @Override
                public void run() {
                    seatLightView.startWave();
                }
            });
    }

    @Override
    public void onMixAudioStateChange(MixAudioState mixAudioState) {
    }

    @Subscribe
    public void UpdateMicStateEvent(ChatEvent.MicStateChanged event) {
        if (event != null)
            updateMicIcon();

    }

    @Override
    public void onUserSpeaking(List<String> users) {
        // Any non-empty speaker list starts the wave, whoever the speakers are.
        if (users != null && users.size() > 0)
            startTalkingAnim();
    }

    @Subscribe
    public void KickRoomUsrNotify(KickRoomUsrNotify notify) {
        if (notify != null && notify.tInfo != null) {
            // Acts only when the kicked uid is the signed-in user: it shows a toast, leaves the
            // room stored by updateSeat and posts FloatCloseEvent on the bus.
            if (notify.tInfo.lUid == UserSessionHelper.getUid()) {
                ToastUtils2.show(R.string.room_kicked_out_of_room);
                RoomManager.leaveRoom(roomId);
                sendMessage(new FloatCloseEvent());
            }
        }
    }

    @Subscribe
    public void onExitRoomUsrNotify(ExitRoomUsrNotify notify) {
        if (notify != null) {
            // Counts above 999 are shown as "999"; for example, 1200 users gives "999" and 37
            // gives "37".
            if (notify.iUsrNum > 999) {
                guestCount.setText("999");
            } else {
                guestCount.setText(notify.iUsrNum + "");
            }
        }
    }

    @Subscribe
    public void onEnterRoomUsrNotify(EnterRoomUsrNotify notify) {
        // Uses the same 999 cap as the exit handler.
        if (notify.iUsrNum > 999) {
            guestCount.setText("999");
        } else {
            guestCount.setText(notify.iUsrNum + "");
        }
    }

    /**
     * Messager methods go through EventBusHelper; sendMessage posts to the same bus this view
     * joins in bind.
     */
    @Override
    public void sendMessage(Object message) {
        EventBusHelper.post(message);
    }

    @Override
    public void bind() {
        EventBusHelper.register(this);
    }

    @Override
    public void unbind() {
        EventBusHelper.unregister(this);
    }
}
