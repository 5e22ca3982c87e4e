/*
 * Floating bubble for an ongoing one-to-one chat. It shows the host's avatar, nickname and ID,
 * pulses a wave while someone speaks, and lets the user close the chat or reopen its screen. show
 * checks shouldShowFloatWindow, fills the views from SingleChatManager's current order, then
 * registers with EventBus and OpenCallManager; hide undoes both registrations, so show and hide
 * must be paired. Speaker callbacks drive the wave, avatar changes arrive through EventBus, and
 * FloatingView side changes switch the corner rounding. One lazily created instance serves the
 * whole app.
 */
package com.melnotia.maimai.singlechat.widget;

import android.app.Activity;
import android.graphics.RectF;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.IChatRoomCallback;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.blankj.utilcode.util.ThreadUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.floatwindow.FloatingView;
import com.melnotia.maimai.singlechat.SingleChatManager;
import com.melnotia.maimai.singlechat.activity.SingleChatActivity;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.ui.ScreenUtils;

import io.agora.openacall.OpenCallManager;

import java.lang.ref.SoftReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import tv.master.common.R;

/**
 * 单聊界面的悬浮球
 */

public class SingleChatFloatWindow extends FloatingView implements IChatRoomCallback {

    /**
     * volatile so that the double-checked locking in get publishes a fully built instance to other
     * threads.
     */
    private static volatile SingleChatFloatWindow instance;
    private static final String TAG = "SingleChatManager-SingleChatFloatWindow";
    private PowerRelativeLayout rootLayout;
    private ImageView avatarImage;
    private SeatLightView seatLightView;
    private TextView nameText;
    private TextView idText;
    private ImageView closeButton;

    /**
     * The unlocked check skips synchronization once the instance exists. The second check inside
     * the lock stops two threads from both constructing one.
     */
    public static SingleChatFloatWindow get() {
        if (instance == null) {
            synchronized (SingleChatFloatWindow.class) {
                if (instance == null) {
                    instance = new SingleChatFloatWindow();
                }
            }
        }
        return instance;
    }


    @Override
    public int getLayoutId() {
        return R.layout.window_fload_room;
    }

    @Override
    public void initView(View view) {
        // The inflated root is the rounded container whose corners and layout direction change on
        // side switches.
        rootLayout = (PowerRelativeLayout) view;
        avatarImage = (ImageView) view.findViewById(R.id.float_id);
        seatLightView = (SeatLightView) view.findViewById(R.id.chat_room_talking_anim);

        nameText = (TextView) view.findViewById(R.id.tv_floatwin_username);
        idText = (TextView) view.findViewById(R.id.tv_floatwin_mid);
        closeButton = (ImageView) view.findViewById(R.id.iv_floatwind_off);
    }

    @Override
    protected void dealClickEvent(float x, float y) {
        super.dealClickEvent(x, y);
        // Hit-tests the tap against the close button's on-screen bounds. For example, a 30x30
        // button at (100, 40) catches taps from (100, 40) up to but not including (130, 70).
        boolean clickClose = false;
        if (closeButton != null) {
            int[] location = new int[2];
            closeButton.getLocationOnScreen(location);
            RectF rect = new RectF();
            rect.set(location[0], location[1], location[0] + closeButton.getWidth(), location[1] + closeButton.getHeight());
            clickClose = rect.contains(x, y);
        }

        if (clickClose) { // 点击了关闭
            Logger.tag(TAG).log("click close chat");
            // This only asks the manager to end the chat; the bubble is not hidden here.
            SingleChatManager.Companion.getInstance().closeChatRequest();
        } else { // 进入详情界面
            Logger.tag(TAG).log("click enter chat page");
            // The manager holds the activity through a soft reference, so it may already be gone;
            // the chat page opens only if the activity is still present.
            final SoftReference<FragmentActivity> activitySoftReference = SingleChatManager.Companion.getInstance().getCurActivity();
            if (activitySoftReference != null && activitySoftReference.get() != null) {
                Logger.tag(TAG).log("enter chat page");
                SingleChatActivity.Companion.start(activitySoftReference.get());
            }
        }
    }

    @Override
    public void onUserSpeaking(List<String> speakers) {
        // A null or empty speaker list leaves the animation alone; a single speaker is enough to
        // start a wave.
        if (speakers != null && speakers.size() > 0) {
            startWaveAnimation();
        }
    }

    public void startWaveAnimation() {
        if (seatLightView == null) {
            return;
        }
        // The view calls are moved onto the UI thread. seatLightView is checked again inside the
        // Runnable because it runs later.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seatLightView != null) {
                    seatLightView.setInitRadius(DensityUtil.getDimen(R.dimen.dp19));
                    seatLightView.setWaveStroke(DensityUtil.getDimen(R.dimen.dp1));
                    seatLightView.startWave();
                }
            }
        });
    }

    @Override
    public void onMixAudioStateChange(MixAudioState mixAudioState) {

    }

    public void sendMessage(Object object) {
        EventBusHelper.post(object);
    }


    public void bind() {
        EventBusHelper.register(this);
    }

    public void unbind() {
        EventBusHelper.unregister(this);
    }


    /**
     * Returns true only when the current activity is not the chat screen itself and the current
     * order has a host with status 1 (accepting) or 2 (chatting). These match ChatStateNotify's
     * STATE_ACCEPTING and STATE_CHATTING. A null activity reference passes the first check.
     */
    public static boolean shouldShowFloatWindow() {
        final SoftReference<FragmentActivity> activitySoftReference = SingleChatManager.Companion.getInstance().getCurActivity();
        if (activitySoftReference != null && activitySoftReference.get() instanceof SingleChatActivity) {
            return false;
        } else {
            OrderDetails details = SingleChatManager.Companion.getInstance().getOrderDetails();
            if (details != null && details.host != null) {
                if (details.status == 2 || details.status == 1) { // 聊天中或正在接单
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void show(Activity activity) {
        // When the bubble should not appear, hide also drops the EventBus and audio registrations.
        if (!shouldShowFloatWindow()) {
            hide(activity);
            return;
        }
        Logger.tag(TAG).log("show singlechat FloatWindow");
        OrderDetails details = SingleChatManager.Companion.getInstance().getOrderDetails();
        if (details != null) {
            // Returns before super.show and before any registration when the host is missing.
            if (details.host == null) {
                return;
            }

            String avatarUrl = details.host.avatar;
            String name = details.host.nickname;

            // initView sets rootLayout together with the other views, so the texts, wave and
            // avatar are filled only after initView has run.
            if (rootLayout != null) {
                nameText.setText(name);
                idText.setText("ID " + details.host.mmid);
                seatLightView.setSeatLightWave(details.host.seatLightWave);

                ImageLoader.loadWithPlaceholder(AppContext.get(), avatarImage, avatarUrl, R.drawable.ic_rank_default);
            }
        }

        // Once the view is shown, the EventBus and speaking-volume listeners are attached; hide
        // detaches the same two.
        super.show(activity);
        bind(); // 注册EventBus
        OpenCallManager.getInstance().registerChatRoom(this); // 注册声音响度监听
        // Deferred with post so it runs after show returns. A saved position with y above 0 is
        // restored and snapped to the nearest edge; a y of 0 or less keeps the default spot.
        post(new Runnable() {
            @Override
            public void run() {
                float[] point = FloatingView.getSaveXY(); //浮窗原来的位置

                if (point[1] > 0) {
                    setPosition(point[0], point[1]);
                    stickToEdge(); // 贴边
                }
            }
        });
    }

    @Override
    public void hide(Activity activity) {
        super.hide(activity);
        unbind(); // 取消EventBus注册
        OpenCallManager.getInstance().unRegisterChatRoom(this);
    }

    /**
     * An avatar update refreshes the bubble only when the current user is the host, because the
     * bubble shows the host's avatar.
     */
    @Subscribe
    public void UpdateUserAvatarSuccessed(LoginInterface.UpdateAvatarSuccess event) {
        if (SingleChatManager.Companion.getInstance().meIsHost()) {
            String url = com.melnotia.maimai.AppState.currentUser.get().sAvatar;
            ImageLoader.loadWithPlaceholder(AppContext.get(), avatarImage, url, R.drawable.ic_rank_default);
        }
    }

    @Override
    protected void onSideChanged(boolean isToRight) {
        super.onSideChanged(isToRight);
        // After the bubble sticks to a side, the corners and layout direction are switched. The
        // position is then clamped so the bubble stays on screen.
        updateRoundCorners(isToRight);
        // 修正位置，否则可能划到屏幕外边
        clampPosition(getX(), getY());
    }


    /**
     * 更新圆角
     * @param isToRight
     */
    private void updateRoundCorners(boolean isToRight) {
        if (isToRight) { // 靠右
            applyRoundRadiusMirrored();
        } else {
            applyRoundRadiusNormal();
        }
    }

    /**
     * Used when the bubble is not on the right. In RTL locales the radius array is swapped with
     * the mirrored one, and the direction is forced to LTR whatever the locale.
     */
    private void applyRoundRadiusNormal() {
        int roundRadius = DensityUtil.getDimen(R.dimen.dp25);
        int[] roundRadiusArray = new int[]{roundRadius, 0, 0, roundRadius};

        if (ScreenUtils.isRtl()) {
            roundRadiusArray = new int[]{0, roundRadius, roundRadius, 0};
        }

        rootLayout.setRoundRadius(roundRadiusArray);
        rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Counterpart for the right side: the two arrays trade places, and the direction is forced to
     * RTL so that the child order also flips.
     */
    private void applyRoundRadiusMirrored() {
        int roundRadius = DensityUtil.getDimen(R.dimen.dp25);
        int[] roundRadiusArray = new int[]{0, roundRadius, roundRadius, 0};

        if (ScreenUtils.isRtl()) {
            roundRadiusArray = new int[]{roundRadius, 0, 0, roundRadius};
        }

        rootLayout.setRoundRadius(roundRadiusArray);
        rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
}
