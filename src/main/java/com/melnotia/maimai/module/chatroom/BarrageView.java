/*
 * Shows a chat room's message list and its bottom action bar, and turns room events into chat rows
 * and mic, audio and gift state changes. The view inflates its layout and binds its child views
 * when it is built. `initChat` must then run before messages can appear, because it creates the
 * `ChatAdapter`, the `BarrageScrollHelper` that `addMessage` feeds and every click listener.
 * Outside code pushes room notifications into the public `on...` methods, which build
 * `MessageInfo` rows and queue them through `addMessage`. State is read from and written to
 * `AppState`, `RoomManager` and `OpenCallManager`. A main-thread `Handler` runs the gift-button
 * countdown until `release` clears it.
 */
package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.dallevex.keke.R;
import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.dallevex.keke.chatui.enity.ChatPKStartInfo;
import com.dallevex.keke.chatui.enity.ChatSimpleInfo;
import com.dallevex.keke.chatui.enity.ChatSystemInfo;
import com.dallevex.keke.chatui.enity.ChatImageInfo;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.dallevex.keke.chatui.enity.TextStyleInfo;
import com.dallevex.keke.chatui.widget.MRelativeLayout;
import com.dallevex.keke.common.text.ChatTextUtils;
import com.melnotia.log.AppLog;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpCallback;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.common.AppGlobals.ClickUtils;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.module.RoomInputHelper;
import com.melnotia.maimai.data.emoji.EmojiConstants;
import com.melnotia.maimai.input.emoji.EmojiDialog;
import com.melnotia.maimai.data.emoji.EmojiInfo;
import com.melnotia.maimai.input.emoji.EmojiManager;
import com.melnotia.maimai.module.chatroom.dialog.BarrageMoreDialog;
import com.melnotia.maimai.ui.widget.webview.HalfWebViewDialog;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.module.chatroom.dialog.HostTaskDialog;
import com.melnotia.maimai.module.chatroom.dialog.TotalRechargeDialog;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.module.gifs.GiftManager;
import com.melnotia.maimai.module.mix.MusicListDialog;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EGameType;
import com.melnotia.maimai.net.model.jce.GamePKStartNotify;
import com.melnotia.maimai.net.model.jce.GamePKSupportNotify;
import com.melnotia.maimai.net.model.jce.LuckyGift10Notify;
import com.melnotia.maimai.net.model.jce.LuckyGift20Notify;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.TaskNum;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.PkMessageDialog;
import com.melnotia.maimai.room.BottomBarState;
import com.melnotia.maimai.events.ChatEvent;
import com.melnotia.maimai.seat.SeatRefresher;
import com.melnotia.maimai.analytics.EventTracker;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.widget.ListenEditText;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.ResultCallback;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.ViewAnimUtils;
import com.melnotia.maimai.module.mix.MixPlayer;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.utils.roomManager.RoomManagerHelper;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import io.agora.openacall.OpenCallManager;
import io.agora.openacall.SoundEffectManager;
import io.agora.openacall.model.SoundEffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Never consumes key events, since `onKey` always returns false. As a `TextChangeListener` it
 * receives paste callbacks, which `onPaste` inserts into the shared chat input.
 */
public class BarrageView extends LinearLayout implements View.OnKeyListener, ListenEditText.TextChangeListener {

    private final static String TAG = "BarrageView";
    /**
     * Built at the end of `setupListeners`, so it stays null until `initChat` has run;
     * `addMessage` silently drops rows while it is null.
     */
    private BarrageScrollHelper messageListController;
    private RecyclerView recyclerView;
    /**
     * Null until `initChat`, so `retainSystemMessages`, `refreshMessages` and `clearMessages` do
     * nothing before then.
     */
    private ChatAdapter chatAdapter;
    private MRelativeLayout chatListContent;
    private TextView chatButton;
    private View newMessageView;
    private View firstRechargeView;
    private LinearLayoutManager layoutManager;
    private PowerLinearLayout bottomLayout;
    private View emotionMoreLayout;
    private ImageView voiceButton;
    private View micLayout;
    private ImageView micIcon;
    private View expressionButton;
    private View giftButton;
    private View giftContainer;
    private ImageView giftClickIcon;
    private PowerImageView soundEffectIcon;
    private TextView giftClickTime;
    private View soundButton;
    private View musicButton;
    /**
     * Stored by `setFirstRecharge`; the recharge button's click does nothing while this is null.
     */
    private RoomConfig roomConfig;
    private View higherAudioLayout;
    private ImageView soundQualityIcon;
    private TextView higherAudioText;
    /**
     * Supplies the dispose composite for `PKManager.acceptPk`; a PK invite is not accepted while
     * this is unset.
     */
    private BaseFragment disposeHost;
    private TextView unreadBadge;
    /**
     * Must be set before the chat button, `isInputShowing` or `showInputBar` is used, because
     * those paths call it without a null check.
     */
    private RoomInputHelper roomInputHelper;
    private boolean isMentioning = false;


    /**
     * Holds the `SystemClock.elapsedRealtime` time of the latest emoji, whether sent locally in
     * `showEmoji` or reported by `onGiftEvent`.
     */
    long lastEmojiTime = 0;
    /**
     * Length of that emoji's effect: `ANIM_DURATION` for type 0, otherwise `RESULT_DELAY` plus
     * `RESULT_DURATION`.
     */
    int emojiDuration = 0;

    int defaultCountdown = 30;
    /**
     * Counts down once per 333 ms tick, from 30. The tick that sees it below zero hides the gift
     * container. Trace: the first tick shows 30 and the 31st shows 0 at about 10.0 s; the next
     * tick, at about 10.3 s, finds -1 and hides the container.
     */
    private int countdown = defaultCountdown;

    /**
     * Message codes for `countdownHandler`: one tick, hide the gift container, and start or
     * restart the countdown.
     */
    final static int MSG_COUNTDOWN_TICK = 1001;
    final static int MSG_HIDE_GIFT = 1002;
    final static int MSG_COUNTDOWN_START = 1003;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view. Any exception is logged rather than thrown, so a missing `giftContainer` before
     * `initChat` only logs.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == MSG_COUNTDOWN_TICK) {
                    // Once the count drops below zero, no further tick is queued, which ends the
                    // loop. The decrement below still runs.
                    if (countdown < 0) {
                        countdownHandler.removeMessages(MSG_HIDE_GIFT);
                        countdownHandler.sendEmptyMessage(MSG_HIDE_GIFT);
                    } else {
                        giftClickTime.setText(countdown + "");
                        // Removing the pending tick before queuing the next one keeps exactly one
                        // tick in flight. Repeated starts therefore cannot speed up the count.
                        countdownHandler.removeMessages(MSG_COUNTDOWN_TICK);
                        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 333);
                    }
                    countdown--;
                } else if (msg.what == MSG_HIDE_GIFT) {
                    giftContainer.setVisibility(View.GONE);
                    // Clears every pending message, including a queued tick, so a hidden container
                    // cannot be reshown by a late tick.
                    countdownHandler.removeCallbacksAndMessages(null);
                } else if (msg.what == MSG_COUNTDOWN_START) {
                    // When the container is already visible, the count is reset and any pending
                    // hide is cancelled, which extends the display. Otherwise the pop-in animation
                    // runs first. Either way the tick loop restarts immediately.
                    if (giftContainer.getVisibility() == VISIBLE) {
                        countdown = defaultCountdown;
                        countdownHandler.removeMessages(MSG_HIDE_GIFT);
                    } else {
                        playGiftClickAnim();
                    }
                    countdownHandler.removeMessages(MSG_COUNTDOWN_TICK);
                    countdownHandler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.tag(TAG).error(e.getMessage());
            }
        }
    };


    public BarrageView(Context context) {
        super(context);
        initView(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The host given here is used only for its dispose composite when a PK is accepted.
     */
    public void setAttach(BaseFragment host) {
        disposeHost = host;
    }

    /**
     * Stores the config even when the button is missing. The button shows only when
     * `isCumulateRecharge` is true, and it shakes while `AppState.showRechargeAnim` stays set.
     */
    public void setFirstRecharge(RoomConfig roomConfig) {
        this.roomConfig = roomConfig;
        if (firstRechargeView != null && this.roomConfig != null) {

            firstRechargeView.setVisibility(roomConfig.isCumulateRecharge() ? VISIBLE : GONE);
            if (AppState.showRechargeAnim.get() && firstRechargeView.getVisibility() == VISIBLE) {
                // The recharge click listener clears this flag and calls `clearAnimation`, which
                // stops the shake.
                ViewAnimUtils.shake(firstRechargeView, Integer.MAX_VALUE, 100, 30f);
            }

        }
    }

    public void setRoomInputHelper(RoomInputHelper helper) {
        roomInputHelper = helper;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the badge keeps its space in the layout either way.
     */
    public void setUnreadMsg(int count) {
        if (unreadBadge == null) {
            return;
        }
        if (count > 0) {
            unreadBadge.setVisibility(VISIBLE);
        } else {
            unreadBadge.setVisibility(INVISIBLE);
        }
    }


    /**
     * Inflates with this view as the root, so the layout's children become this view's own
     * children before `bindViews` looks them up. The adapter and listeners wait for `initChat`.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.fragment_chatroom_barrage, this);
        bindViews();

    }

    /**
     * Looks up the child views of the inflated layout. `giftContainer` is not bound here;
     * `initChat` binds it.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.barrage_chat_list);
        bottomLayout = findViewById(R.id.chat_room_bottom_layout_ll);
        emotionMoreLayout = findViewById(R.id.emotion_more_ll);
        voiceButton = findViewById(R.id.emotion_voice);
        micLayout = findViewById(R.id.emotion_mic_layout);
        micIcon = findViewById(R.id.emotion_mic);
        expressionButton = findViewById(R.id.emotion_expression);
        giftButton = findViewById(R.id.emotion_gift);
        soundButton = findViewById(R.id.emotion_sound);
        giftClickIcon = findViewById(R.id.chat_gift_click);
        giftClickTime = findViewById(R.id.chat_gift_click_time);
        musicButton = findViewById(R.id.emotion_music);
        chatListContent = findViewById(R.id.chat_list_content);
        soundEffectIcon = findViewById(R.id.emotion_sound_iv);
        chatButton = findViewById(R.id.emotion_chat);
        newMessageView = findViewById(R.id.ll_barrage_newmessage);
        firstRechargeView = findViewById(R.id.iv_bottom_first_recharge);
        higherAudioLayout = findViewById(R.id.emotion_higher);
        soundQualityIcon = findViewById(R.id.sound_q);
        higherAudioText = findViewById(R.id.emotion_higher_tv);
        unreadBadge = findViewById(R.id.message_unread);

    }

    /**
     * Must run before any message or click path that needs the adapter. The adapter is bound to
     * the `RecyclerView` before `setupListeners`, because that method attaches listeners to the
     * adapter and hands it to `BarrageScrollHelper`.
     */
    public void initChat() {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(VISIBLE);
        }
        chatAdapter = new ChatAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter.bindToRecyclerView(recyclerView);
        // Only clicks on these four child ids reach the item-child listener, which tells them
        // apart by view id and message type.
        chatAdapter.addChildClickViewIds(R.id.iv_item_chat_pkstart_btn, R.id.iv_item_chat_system_btn, R.id.chat_item_content_text, R.id.iv_item_chat_simple_other);
        updateVoiceIcon();
        giftContainer = findViewById(R.id.chat_gift_container);
        giftContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 200 ms of the previous one on this view are ignored, so double
                // taps do not send the gift twice.
                if (ClickUtils.isFastClick(v, 200)) {
                    return;
                }
                GiftManager.getInstance().clickGift();
            }
        });
        // Also refreshes the sound-effect icon before the gift button is shown.
        showGiftButton();
        setupListeners();
    }

    private void postSoundEffectEvent() {
        EventBusHelper.post(new ChatEvent.SoundEffectEvent());
    }

    /**
     * The quality row shows when the room allows switching, or when the user is its owner or a
     * manager. Quality 10 shows the high-quality label, 1 the data-saver label, and any other
     * value the standard label.
     */
    public void updateHigherAudioState() {
        if (RoomManagerHelper.canSwitchAudioQuality(RoomManager.getRoomInfo()) || RoomManagerHelper.isRoomOwner(RoomManager.getRoomInfo(), UserSessionHelper.getUid()) || RoomManagerHelper.isRoomManager(RoomManager.getRoomInfo(), UserSessionHelper.getUid())) {
            higherAudioLayout.setVisibility(View.VISIBLE);
            if (RoomManagerHelper.getAudioQuality(RoomManager.getRoomInfo()) == 10) {
                higherAudioText.setText(R.string.room_bottom_hq);
                soundQualityIcon.setImageResource(R.drawable.hq);
            } else if (RoomManagerHelper.getAudioQuality(RoomManager.getRoomInfo()) == 1) {
                higherAudioText.setText(R.string.room_bottom_Data_Saver);
                soundQualityIcon.setImageResource(R.drawable.diliuliang);
            } else {
                higherAudioText.setText(R.string.room_bottom_Standard);
                soundQualityIcon.setImageResource(R.drawable.biaozhuan);
            }
        } else {
            higherAudioLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Acts on the user's mic state. State 0 (no seat) only shows a toast. State 1 (mic open) turns
     * the mic off and moves to state 2. State 2 turns it back on after checking the silence,
     * seat-mute and seat rules. The mic event at the end is posted for state 0, state 1 and a
     * successful open, but not after an early return.
     */
    private void onMicClick() {
        RoomSeatInfo roleSeatInfo;
        int state = RoomManager.getMicStatus(UserSessionHelper.getUid()).getState();//获取当前的房间状态
        if (0 == state) {
            ToastUtils.showRes(R.string.room_take_the_mic_first);
        } else if (1 == state) { // 有座位了
            AppState.micOpened = false; // 自己没有开mic
            RoomManager.setMicStatus(UserSessionHelper.getUid(), 2);
            updateMicState();

            // Passes true only while no mixed audio is playing, so a playing song changes how the
            // voice is closed.
            OpenCallManager.getInstance().closeVoice(!MixAudioHelper.getInstance().isPlaying());
        } else if (2 == state) {
            if (AppState.userInfo.get().isSilent()) {
                ToastUtils.showRes(R.string.you_are_silented_to_use_this);
                return;
            }
            // A seat whose `eMIC` is 1 blocks opening the mic even though the user holds it.
            roleSeatInfo = RoomManager.getSeatInfo(UserSessionHelper.getUid());
            if (roleSeatInfo != null && roleSeatInfo.eMIC == 1) {//自己在紅中被静音需要toast提示不能开麦说话
                ToastUtils.showRes(R.string.permission_denied);
                return;
            }

            //如果连座位都没有那肯定是不能开mic
            if (roleSeatInfo == null && !RoomManager.isRoomOwner()) {
                ToastUtils.showRes(R.string.room_take_the_mic_first);
                OpenCallManager.getInstance().closeVoice();
                return;
            }
            // `updateMicState` reads this flag to choose between the open and closed mic icons.
            AppState.micOpened = true; // 自己开mic
            OpenCallManager.getInstance().openVoice();
            RoomManager.setMicStatus(UserSessionHelper.getUid(), 1);
            updateMicState();
        }
        EventBusHelper.post(new ChatRoomEvents.MicEvent());
    }

    /**
     * Sends each bottom-bar action to its handler. The expression tab closes the more panel before
     * opening emoji tab 0, and chat is refused while the user is silenced. Constants with no case,
     * such as `add`, fall through to default and do nothing.
     */
    private void onBottomClick(ChatBottomClick flag) {
        switch (flag) {
            case sound:
            case soundImg:
                postSoundEffectEvent();
                break;
            case expression:
                hideMorePanel();
                openEmotionPanel(0);
                break;
            case game:
                openEmotionPanel(1);
                break;
            case voice:
                onVoiceClick();
                break;
            case gift:
                onGiftClick();
                break;
            case mic:
                onMicClick();
                break;
            case chat:
                if (AppState.userInfo.get().isSilent()) {
                    ToastUtils.showRes(R.string.you_are_silented_to_use_this);
                    return;
                }
                roomInputHelper.show();
                break;
            case music:
                onMusicClick();
                break;
            case higherAudio:
                onHigherAudioClick();
                break;
            default:
                break;
        }
    }


    /**
     * Closes the more panel, then leaves the quality switch to whoever handles `HigherAudioEvent`.
     */
    private void onHigherAudioClick() {
        hideMorePanel();
        EventBusHelper.post(new ChatRoomEvents.HigherAudioEvent());
    }

    /**
     * The dialog opens only when the context is a `FragmentActivity`. A picked emoji goes to
     * `showEmoji`.
     */
    private void showEmojiDialog(int tab) {
        EmojiDialog dialog = EmojiDialog.newInstance(tab);
        dialog.setOnEmojiSelectListener(new EmojiDialog.EmojiSelectListener() {
            @Override
            public void onEmojiSelected(EmojiInfo emojiInfo) {
                showEmoji(emojiInfo);
            }
        });
        if (getContext() instanceof FragmentActivity) {
            dialog.show((FragmentActivity)
                    getContext());
        }
    }

    /**
     * Because && binds tighter than ||, this reads as (API 17+ and destroyed) or finishing. Both
     * casts require the view's context to be a `FragmentActivity`.
     */
    private boolean isActivityDestroyed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                ((FragmentActivity) getContext()).isDestroyed() || ((FragmentActivity) getContext()).isFinishing();
    }

    /**
     * Shows the gift container, scaling it from half size to full around its centre in 200 ms and
     * holding the end state. When the scale ends, the spinning background starts.
     */
    private void playGiftClickAnim() {
        if (isActivityDestroyed()) {
            return;
        }
        AppLog.tag(TAG).debug("playing gift click anim");
        giftContainer.setVisibility(View.VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(200);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        giftContainer.startAnimation(set);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playGiftBgAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Spins the gift icon through a full turn every 2 s at constant speed, restarting with no end.
     * It only starts when the activity is still alive.
     */
    private void playGiftBgAnim() {
        if (isActivityDestroyed()) {
            return;
        }
        AppLog.tag(TAG).debug("playing gift bg anim");
        if (giftClickIcon != null) {
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setFillAfter(true);
            animation.setDuration(2000);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            giftClickIcon.startAnimation(animation);
        }
    }

    /**
     * Stops with a toast when the room does not allow singing. A mix permission other than CanPlay
     * shows its specific tip. Otherwise Meizu devices see the warning flow first, and all others
     * open the music list directly.
     */
    private void onMusicClick() {
        hideMorePanel();
        boolean iscanSing = RoomManagerHelper.canSing(RoomManager.getRoomInfo());
        if (!iscanSing) {
            ToastUtils.showRes(R.string.permission_denied);
            return;
        }
        EPermissionPlayMix permission = RoomManagerHelper.getPlayMixPermission(RoomManager.getRoomInfo());
        if (permission != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            MixPermissionHelper.showPermissionTip(permission, (FragmentActivity) getContext());
        } else {
            if (MixPlayer.isMeizu()) {
                showMeiZuMusicTip();
            } else {
                startRoomLive();
            }
        }


    }

    /**
     * Updates the gift state for the current user, then asks the gift panel to open with an empty
     * `RoomUserInfo` and a true flag. The gift-prompt row (`ChatSimpleInfo` type 5) posts the same
     * event.
     */
    private void onGiftClick() {
        // 选择发送礼物
        RoomManagerHelper.updateGiftState(RoomManager.getRoomInfo(), UserSessionHelper.getUid());

        EventBusHelper.post(new GiftEvents.ShowUserEvent(new RoomUserInfo(), true));

    }

    /**
     * Sets the global music-clicked flag and posts the click event before the list dialog opens,
     * so listeners see the flag already set.
     */
    private void startRoomLive() {
        AppState.musicClicked = true;
        EventBusHelper.post(new MusicEvents.MusicClickEvent());
        MusicListDialog.show((FragmentActivity) getContext());
    }

    private void showMeiZuMusicTip() {
        int tip = SpUtils.getInt(Utils.getApp(), "CacheKey_MeiZuMusicTip", 0) + 1;
        if (tip <= 2) {
            if (getContext() != null) {
                final String content = ResourceUtils.getString(R.string.room_if_song_cannot_be_play_so_cut);
                DialogBuilder.with((FragmentActivity) getContext())
                        .setMessage((CharSequence) content)
                        .setCancelable(false)
                        .setPositiveButton(ResourceUtils.getString(R.string.i_know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                startRoomLive();
                            }
                        }).show();
            }
        } else {
            startRoomLive();
        }
        if (tip <= 10) {
            SpUtils.putInt(Utils.getApp(), "CacheKey_MeiZuMusicTip", tip);
        }
    }

    /**
     * Replaces the list with only its type 2 rows, which are the system rows built as in
     * `onPkSupport`; every other row is dropped. Does nothing before `initChat`.
     */
    public void retainSystemMessages() {
        if (chatAdapter == null) {
            return;
        }

        List<MessageInfo> filteredList = new ArrayList<>();
        for (MessageInfo messageInfo : chatAdapter.getData()) {
            if (messageInfo.getType() == 2) {
                filteredList.add(messageInfo);
            }
        }
        chatAdapter.setNewData(filteredList);
    }


    /**
     * Wires item clicks, avatar and @ actions, the touch rules for the chat area, the guest-list
     * margin and every bottom-bar button. `initChat` calls it after the adapter is bound.
     */
    private void setupListeners() {
        chatAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MessageInfo messageInfo = chatAdapter.getItem(position);

                // `ChatSimpleInfo` rows carry a `type` that picks the action: 1 follow, 2 take a
                // seat, 3 open chat input, 4 host task dialog, 5 gift panel.
                if (view.getId() == R.id.iv_item_chat_simple_other) {
                    if (messageInfo != null && messageInfo.getData() instanceof ChatSimpleInfo) {
                        ChatSimpleInfo data = (ChatSimpleInfo) messageInfo.getData();
                        switch (data.type) {
                            case 1://关注
                                if (data.userInfo != null) {
                                    EventTracker.track("Click_Room_FollowButton");
                                    MixPermissionHelper.followUser(data.userInfo.lUid, true);
                                }
                                break;
                            case 2://上麦
                            {
                                // Redrawing the row when the user is already on the mic lets the
                                // row refresh to match the current seat state.
                                if (RoomManager.isOnMic()) {
                                    ToastUtils.showRes(R.string.room_alread_on_mic);
                                    chatAdapter.notifyItemChanged(position);
                                    return;
                                }
                                // At 8 or more seated users the room counts as full, before any
                                // free seat is looked for. `getRoomInfo` is used here without a
                                // null check.
                                if (RoomManager.getRoomInfo().mSeatUserInfos != null
                                        && RoomManager.getRoomInfo().mSeatUserInfos.size() >= 8) {
                                    ToastUtils.showRes(R.string.room_please_wait_is_full);
                                    return;
                                }
                                // -1 means no free seat. Otherwise the index found is requested
                                // for the user with a value of 1, and a successful reply triggers
                                // a seat refresh.
                                int seatIndex = RoomManager.getEmptySeatIndex();
                                if (seatIndex == -1) {
                                    com.blankj.utilcode.util.ToastUtils.showShort(R.string.no_seat);
                                    return;
                                }
                                MaiMaiAgent.roomSeatMemberUpdate(UserSessionHelper.getUid(),
                                        UserSessionHelper.getUid(),
                                        seatIndex,
                                        1)
                                        .subscribe(new HttpCallback<HttpResponse<OnRoomSeatRsp>>() {
                                            @Override
                                            public void onFailure(BaseException e) {
                                                if (!e.showServerMsg()) {
                                                    ToastUtils.showText(e.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onSuccess(HttpResponse<OnRoomSeatRsp> response) {
                                                AppLog.tag("MaiMaiAgent").info("/room/seat/member/update %s", response);
                                                SeatRefresher.refresh(true);
                                            }
                                        });
                                break;
                            }
                            // Goes through the chat button's own click path, so the silenced check
                            // in `onBottomClick` still applies.
                            case 3:
                                if (chatButton != null) {
                                    chatButton.performClick();
                                }
                                break;
                            case 4://用户资料
                                // The activity is only checked for null before being cast to
                                // `FragmentActivity`.
                                Context activity = AppContext.getActivity(getContext());
                                if (activity != null && data.userInfo != null) {
                                    HostTaskDialog
                                            .Companion.show(((FragmentActivity) activity).getSupportFragmentManager(), data.userInfo);
                                }
                                break;
                            // Opens the gift panel exactly as the bottom gift button does.
                            case 5:
                                EventBusHelper.post(new GiftEvents.ShowUserEvent(new RoomUserInfo(), true));
                                break;
                        }
                    }
                } else if (messageInfo != null && messageInfo.getType() == 8 && view.getId() == R.id.chat_item_content_text) {

                    if (messageInfo.getData() instanceof ChatImageInfo) {
                        ChatImageInfo data = (ChatImageInfo) messageInfo.getData();
                        Intent intent = new Intent(getContext(), ImageViewActivity.class);
                        intent.putExtra("imgUrl", data.imageUrl);
                        getContext().startActivity(intent);
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                } else if (messageInfo != null && messageInfo.getType() == 2 && view.getId() == R.id.iv_item_chat_system_btn) {

                    if (messageInfo.getData() instanceof ChatSystemInfo) {
                        ChatSystemInfo data = (ChatSystemInfo) messageInfo.getData();
                        switch (data.type) {
                            case 2://欢迎回礼
                                EventTracker.track("Click_Welcome");
                                // The click count goes up and the row redraws before the request
                                // is sent, so the change shows at once. A failed request does not
                                // undo the count.
                                data.clickNum++;
                                chatAdapter.notifyItemChanged(position);
                                MaiMaiAgent.roomWelcomeMsg(data.uid)
                                        .subscribe(new HttpCallback<HttpResponse<Object>>() {
                                            @Override
                                            public void onFailure(BaseException e) {
                                                if (!e.showServerMsg()) {
                                                    ToastUtils.showText(e.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onSuccess(HttpResponse<Object> response) {

                                            }
                                        });
                                break;
                            case 3://pk支持点击
                                // `gameRoomId` comes from the PK-support notification built in
                                // `onPkSupport`; the cast to `FragmentActivity` expects
                                // `AppContext.getActivity` to return one.
                                long gameRoomId = data.gameRoomId;
                                ChatRoomNavigator.enterRoom((FragmentActivity) AppContext.getActivity(getContext()), gameRoomId);
                                break;
                            case 4://url
                                // An empty or null URL does nothing. Otherwise the page opens in a
                                // half-height web dialog.
                                if (!TextUtils.isEmpty(data.toUrl)) {
                                    Context activity1 = AppContext.getActivity(getContext());
                                    if (activity1 != null) {
                                        HalfWebViewDialog.Companion.show(((FragmentActivity) activity1).getSupportFragmentManager(), data.toUrl, true);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (messageInfo != null && messageInfo.getType() == 10 && view.getId() == R.id.iv_item_chat_pkstart_btn) {
                    if (messageInfo.getData() instanceof ChatPKStartInfo) {
                        PkMessageDialog dialog = PkMessageDialog.Companion.create(-1000, "");
                        if (getContext() instanceof FragmentActivity) {
                            dialog.showAllowingStateLoss(((FragmentActivity) getContext()).getSupportFragmentManager(), "PkMessageDialog");
                        }
                        dialog.setCallback(new ResultCallback<Integer, String>() {
                            @Override
                            public void onCallback(Integer templeteId, String extraMsg) {
                                //这时候先获取座位
                                int seatIndex = RoomManager.getEmptySeatIndex();
                                if (seatIndex == -1) {
                                    com.blankj.utilcode.util.ToastUtils.showShort(R.string.no_seat);
                                    return;
                                }
                                // A user who neither owns the room nor holds a seat takes the
                                // free seat first. The PK is accepted only after that request
                                // succeeds, and the return keeps it from being accepted a second
                                // time below.
                                if (AppState.roomOwnerId != UserSessionHelper.getUid()) {
                                    if (RoomManager.getSeatInfo(UserSessionHelper.getUid()) == null) {
                                        MaiMaiAgent.roomSeatMemberUpdate(UserSessionHelper.getUid(),
                                                UserSessionHelper.getUid(),
                                                seatIndex,
                                                1)
                                                .subscribe(new HttpCallback<HttpResponse<OnRoomSeatRsp>>() {
                                                    @Override
                                                    public void onFailure(BaseException e) {
                                                        if (!e.showServerMsg()) {
                                                            ToastUtils.showText(e.getMessage());
                                                        }
                                                    }

                                                    @Override
                                                    public void onSuccess(HttpResponse<OnRoomSeatRsp> response) {
                                                        AppLog.tag("MaiMaiAgent").info("/room/seat/member/update %s", response);
                                                        SeatRefresher.refresh(true);
                                                        if (disposeHost != null) {
                                                            PKManager.getInstance().acceptPk(((ChatPKStartInfo) messageInfo.getData()).gameId, disposeHost.getDisposeComposite());
                                                        }
                                                    }
                                                });
                                        return;
                                    }
                                }
                                if (disposeHost != null) {
                                    PKManager.getInstance().acceptPk(((ChatPKStartInfo) messageInfo.getData()).gameId, disposeHost.getDisposeComposite());
                                }
                            }
                        });
                    }
                }
            }
        });


        // Avatar taps open the user dialog for that uid. @ taps prefill the chat input.
        chatAdapter.setOnUserActionListener(new ChatAdapter.OnUserActionListener() {
            @Override
            public void onAvatarClick(BaseQuickAdapter adapter, View view, int position, RoomUserInfo userInfo) {
                Context activity = AppContext.getActivity(view.getContext());
                if (activity instanceof FragmentActivity && userInfo != null) {
                    AppRouter.openRoomUserDialog((FragmentActivity) activity, userInfo.lUid);
                }
            }

            @Override
            public void onAtUser(BaseQuickAdapter adapter, View view, int position, RoomUserInfo user) {
                // A user cannot mention themselves. The input text is replaced rather than
                // appended to. Trace: nickname "Ann" gives "@Ann " of length 5, so the cursor is
                // placed at 5, after the space.
                if (user != null && user.lUid != UserSessionHelper.getUid() && roomInputHelper != null && roomInputHelper.getEditText() != null) {
                    roomInputHelper.show();
                    String at = "@" + user.sNickName + " ";
                    roomInputHelper.getEditText().setText(at);
                    roomInputHelper.getEditText().setSelection(at.length());
                    isMentioning = true;
                }
            }
        });

        // Created after the adapter is bound and wired, since `addMessage` routes every new row
        // through it.
        messageListController = new BarrageScrollHelper(recyclerView, chatAdapter, newMessageView);


        // Only ACTION_UP is examined, so a tap is judged once, when the finger lifts.
        chatListContent.setDispatchTouchEventListener(new MRelativeLayout.DispatchTouchEventListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // `isTouchConsumed` always returns false here, so this return never happens.
                    if (isTouchConsumed(event))
                        return;

                    // Skipped right after an @mention, so the input it opened is not closed again
                    // by the same tap.
                    if (isInputShowing() && !isMentioning) {
                        //收起输入框并显示底部栏
                        bottomLayout.setVisibility(VISIBLE);
                        hideMorePanel();
                        showInputBar();
                    }
                    isMentioning = false;
                    //如果所有布局都是隐藏的，说明用户只是点击弹幕，这里不做任何操作
                    if (emotionMoreLayout.getVisibility() != VISIBLE) {
                        return;
                    }
                    //点击位置在底部栏上方时，隐藏更多布局
                    float p = event.getRawY();
                    int[] y = new int[2];
                    bottomLayout.getLocationOnScreen(y);
                    if (p < y[1]) {
                        hideMorePanel();
                    }

                }
            }
        });

        // Done only when the view already has a parent at this point. The chat list is pushed
        // below the guest list once: the margin is set to its height plus 5 dp, and on the next
        // layout the positive margin removes the listener. Trace: a 200 px list at density 3 gives
        // 200 + 15 = 215 px.
        if (getParent() != null) {
            final View guestList = ((View) getParent()).findViewById(R.id.chat_room_guest_list);
            if (guestList != null) {
                guestList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (guestList.getHeight() > 0 && chatListContent != null) {
                            // Requires the chat list's layout params to be
                            // `RelativeLayout.LayoutParams`.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatListContent.getLayoutParams();
                            if (params.topMargin > 0) {
                                guestList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                params.topMargin = guestList.getHeight() + ResourceUtils.dp2px(getContext(), 5);
                                chatListContent.setLayoutParams(params);
                            }
                        }
                    }
                });
            }
        }

        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick(ChatBottomClick.voice);
            }
        });
        micLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                onBottomClick(ChatBottomClick.mic);
            }
        });
        // Starts hidden; `updateMicState` shows it once the user holds a mic state other than 0.
        micLayout.setVisibility(GONE);
        expressionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick(ChatBottomClick.expression);
            }
        });
        giftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick(ChatBottomClick.gift);
            }
        });
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick(ChatBottomClick.sound);
            }
        });
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick(ChatBottomClick.chat);
            }
        });
        musicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick(ChatBottomClick.music);
            }
        });
        higherAudioLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick(ChatBottomClick.higherAudio);
            }
        });
        // Opens the recharge dialog only for a `FragmentActivity` context with a stored config.
        // Clearing the global flag and the animation stops the shake now and prevents it in later
        // `setFirstRecharge` calls.
        firstRechargeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof FragmentActivity) {
                    if (roomConfig != null) {
                        FragmentActivity activity = (FragmentActivity) getContext();
                        EventTracker.track("Click_Recharge_GiftPackage");
                        AppState.showRechargeAnim.set(false);
                        firstRechargeView.clearAnimation();
                        TotalRechargeDialog.Companion.newInstance().showAllowingStateLoss(activity.getSupportFragmentManager(),
                                "TotalRechargeDialog");
                    }
                }
            }
        });


        // Checks the activity returned by `AppContext.getActivity`, but casts the view's own
        // context to get the fragment manager.
        findViewById(R.id.iv_room_bottom_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context activity = AppContext.getActivity(getContext());
                if (activity instanceof FragmentActivity) {
                    BarrageMoreDialog
                            .Companion.show(((FragmentActivity) getContext()).getSupportFragmentManager());
                }
            }
        });
    }

    /**
     * A current voice level of 0 means the speaker is off, which shows the crossed-out icon.
     */
    private void updateVoiceIcon() {
        if (OpenCallManager.getInstance().getCurrentVoice() == 0) {
            voiceButton.setImageResource(R.drawable.ic_chat_room_voice_none);
        } else {
            voiceButton.setImageResource(R.drawable.ic_chat_room_voice);
        }
    }

    /** The speaker slider's level, off at 0: kept as the room's sound and shown on the voice icon. */
    public void onVoiceVolume(ChatRoomEvents.VoiceVolumeEvent event) {
        OpenCallManager.getInstance().setCurrentVoice(event.volume);
        updateVoiceIcon();
    }

    /**
     * Callable from any thread, because the row is handed to the UI thread through `post`. The
     * destroyed check runs again inside the runnable because the activity may start finishing
     * between posting and running.
     */
    public void addMessage(final MessageInfo info, final boolean shouldScroll) {
        if (isActivityDestroyed()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroyed()) {
                    return;
                }
                if (messageListController != null) {
                    messageListController.addDataAndScroll(info, shouldScroll);
                }
            }
        });
    }

    /**
     * Silenced users are refused. A user with no seat who is not the owner can open the emoji
     * dialog only when `canTakeMic` allows it; seated users and the owner open it directly.
     */
    private void openEmotionPanel(int tab) {
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showRes(R.string.you_are_silented_to_use_this);
            return;
        }
        if (RoomManager.getSeatInfo(UserSessionHelper.getUid()) == null && !RoomManager.isRoomOwner()) {
            // 能否上麦
            if (!MixPermissionHelper.canTakeMic()) {
                ToastUtils.showRes(R.string.room_take_the_mic_first);
            } else {
                showEmojiDialog(tab);
            }
        } else {
            showEmojiDialog(tab);
        }
    }

    /**
     * Records the emoji timing even when nothing is sent. The emoji goes out as a gift event to
     * the room owner only while an Agora channel name is set, with its type converted through
     * `EGameType.convert`.
     */
    private void showEmoji(final EmojiInfo info) {
        lastEmojiTime = SystemClock.elapsedRealtime();
        emojiDuration = info.type == 0 ? EmojiConstants.ANIM_DURATION : EmojiConstants.RESULT_DELAY +
                EmojiConstants.RESULT_DURATION;

        if (TextUtils.isEmpty(OpenCallManager.getInstance().getCurrentAgoraChannel())) {
            return;
        }
        GiftManager.getInstance().send(new GiftEvents.GiftSendEvent(RoomManager.getRoomOwnerUid(),
                EGameType.convert(info.type), info.emojiId));
    }


    /**
     * If the new room's uid matches the current owner uid, the same room is being updated and only
     * the gift container is hidden. Otherwise the chat list is cleared for the new room. The
     * quality row is refreshed in both cases.
     */
    public void onRoomChanged(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        updateHigherAudioState();
        if (roomInfo.lUid == RoomManager.getRoomOwnerUid()) {
            countdownHandler.sendEmptyMessage(MSG_HIDE_GIFT);
        } else {
            clearMessages();
        }
    }

    public boolean isMorePanelShowing() {
        return emotionMoreLayout.getVisibility() == VISIBLE;
    }

    /**
     * Throws if `setRoomInputHelper` has not been called.
     */
    public boolean isInputShowing() {
        return roomInputHelper.isInputShowing();
    }


    public void refreshMessages() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the sound-effect icon each time the gift button is shown.
     */
    public void showGiftButton() {
        if (giftButton == null) {
            return;
        }
        updateSoundEffectIcon();
        giftButton.setVisibility(View.VISIBLE);
    }

    public void clearMessages() {
        if (chatAdapter != null) {
            chatAdapter.setNewData(null);
        }
    }

    /**
     * Resets the count so a later start counts from 30, then hides the container and clears all
     * pending countdown messages.
     */
    public void hideGiftCountdown() {
        countdown = defaultCountdown;
        countdownHandler.removeMessages(MSG_HIDE_GIFT);
        countdownHandler.sendEmptyMessage(MSG_HIDE_GIFT);
    }

    /**
     * Resets the count and drops any queued start. Calling it while the container is visible
     * extends the display by another full countdown.
     */
    public void startGiftCountdown() {
        countdown = defaultCountdown;
        countdownHandler.removeMessages(MSG_COUNTDOWN_START);
        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN_START);
    }

    /**
     * The badge counts unread messages plus growth and daily task awards. Trace: 0 unread, 1
     * growth and 2 daily gives 3, so the badge shows; all zero hides it.
     */
    public void updateUnreadBadge() {
        if (unreadBadge == null) {
            return;
        }
        int count = AppState.unreadCount;
        TaskNum num = AppState.taskNum;
        if (num != null) {
            count += num.growTaskAward + num.dailyTaskAward;
        }
        if (count > 0)
            unreadBadge.setVisibility(VISIBLE);
        else
            unreadBadge.setVisibility(INVISIBLE);
    }

    /**
     * Drops every pending countdown message, so no tick, hide or start runs after the host calls
     * this.
     */
    public void release() {
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Follows the user's mic state. State 0 hides the mic and emoji buttons. State 1 shows the
     * open icon unless the user is silenced, the mic flag is off or the seat is muted. State 2
     * always shows the closed icon. Any other state leaves both buttons as they were.
     */
    public void updateMicState() {
        RoomSeatInfo seat;
        if (0 == RoomManager.getMicStatus(UserSessionHelper.getUid()).getState()) {
            micLayout.setVisibility(GONE);
            expressionButton.setVisibility(GONE);
        } else if (1 == RoomManager.getMicStatus(UserSessionHelper.getUid()).getState()) {
            seat = RoomManager.getSeatInfo(UserSessionHelper.getUid());
            if (AppState.userInfo.get().isSilent() || !AppState.micOpened || (seat != null && seat.eMIC == 1)) {
                micIcon.setImageResource(R.drawable.ic_chat_room_mic_closed_2);
            } else {
                micIcon.setImageResource(R.drawable.ic_chat_room_mic_open);
            }
            micLayout.setVisibility(VISIBLE);
            expressionButton.setVisibility(VISIBLE);
        } else if (2 == RoomManager.getMicStatus(UserSessionHelper.getUid()).getState()) {
            micIcon.setImageResource(R.drawable.ic_chat_room_mic_closed_2);
            micLayout.setVisibility(VISIBLE);
            expressionButton.setVisibility(VISIBLE);
        }
    }

    /**
     * An active sound effect on a device that supports effects shows that effect's drawable with a
     * 2 dp coloured border. Otherwise the default sound icon shows with no border.
     */
    public void updateSoundEffectIcon() {
        if (soundEffectIcon == null) {
            return;
        }

        SoundEffectInfo info = SoundEffectManager.get().getEffectInfo();
        if (info.getSoundEffect() != 0 && DeviceUtils.isSoundEffectSupported()) {
            soundEffectIcon.setImageResource(info.getSoundDrawable());
            soundEffectIcon.setBorderWidth(ResourceUtils.dp2px(getContext(), 2));
            soundEffectIcon.setBorderColor(Color.parseColor("#53F9FE"));
        } else {
            soundEffectIcon.setImageResource(R.drawable.ic_chat_room_sound);
            soundEffectIcon.setBorderWidth(0);
            soundEffectIcon.setBorderColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }


    @Override
    public void onPaste(Object msg) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData != null) {

            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && item.getText() != null) {
                if (roomInputHelper == null || roomInputHelper.getEditText() == null) {
                    return;
                }
                int index = roomInputHelper.getEditText().getSelectionStart();
                StringBuilder sb = new StringBuilder(roomInputHelper.getEditText().getText().toString());
                sb.insert(index, item.getText());

                roomInputHelper.getEditText().setText(ChatTextUtils.format(sb));
                roomInputHelper.getEditText().setSelection(index + item.getText().length());
            }
        }
    }

    /**
     * Ignores updates with no room or no signed-in user info, then refreshes only the mic buttons.
     */
    public void onRoomUpdate(RoomInfo info) {
        if (info == null) {
            return;
        }
        if (AppState.userInfo.get() == null) {
            return;
        }

        updateMicState();
    }

    /**
     * Adds a type 5 styled row, picking the lock or unlock text and style from the room's
     * `isLocked` flag, and scrolls to it.
     */
    public void onRoomLockChanged(ChatEvent.AddRoomLockBarrageMsg event) {
        String lockTxt = ResourceUtils.getString(R.string.room_owner_lock_room);
        String unlockTxt = ResourceUtils.getString(R.string.room_owner_unlock_room);
        TextStyleInfo systemMessageInfo = new TextStyleInfo();
        systemMessageInfo.styleType = event.room.isLocked ? 4113 : 4114;
        systemMessageInfo.content = event.room.isLocked ? lockTxt : unlockTxt;
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setData(5, systemMessageInfo);
        addMessage(messageInfo, true);
    }

    /**
     * Records timing for emojis other users send. A missing notification or an unknown emoji id
     * leaves the timing unchanged.
     */
    public void onGiftEvent(GiftEvents.GiftResultEvent event) {
        if (event == null || event.notify == null) {
            return;
        }
        EmojiInfo info = EmojiManager.getEmoji(event.notify.iEmojiId);
        if (info == null) {
            return;
        }
        lastEmojiTime = SystemClock.elapsedRealtime();
        emojiDuration = info.type == 0 ? EmojiConstants.ANIM_DURATION : EmojiConstants.RESULT_DELAY +
                EmojiConstants.RESULT_DURATION;
    }

    /**
     * Checked on each ACTION_UP in the chat area. Returning false here lets every tap fall through
     * to the input and panel handling.
     */
    public boolean isTouchConsumed(MotionEvent event){
        return false;
    }

    /**
     * Restores the collapsed bar, with a transparent background, no rounded corners and the shared
     * bar state set to not expanded.
     */
    public void hideMorePanel() {
        emotionMoreLayout.setVisibility(GONE);
        bottomLayout.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
        bottomLayout.setRoundRadius(new int[]{0, 0, 0, 0});
        BottomBarState.setExpanded(false);
    }

    /**
     * The first tap only opens the panel and refreshes the quality row. While the panel is open,
     * each tap switches the speaker between 0 (off) and 100.
     */
    private void onVoiceClick(){
        if (emotionMoreLayout.getVisibility() == VISIBLE) {
            //为0静音，为100有声
            if (OpenCallManager.getInstance().getCurrentVoice() == 0) {
                OpenCallManager.getInstance().openAudio(100);
            } else {
                OpenCallManager.getInstance().closeAudio();
            }
            updateVoiceIcon();
        } else {
            showBottomPanel();
            updateHigherAudioState();
        }
    }

    /**
     * Throws if `setRoomInputHelper` has not been called.
     */
    public void showInputBar() {
        roomInputHelper.hide();
        bottomLayout.setVisibility(VISIBLE);
    }

    private void showBottomPanel() {
        // The sound-effect button appears only on supported devices, and only for the room owner
        // or a user on the mic.
        if (DeviceUtils.isSoundEffectSupported() && (RoomManager.isRoomOwner() || RoomManager.isOnMic())) {
            soundButton.setVisibility(View.VISIBLE);
        } else {
            soundButton.setVisibility(View.GONE);
        }
        emotionMoreLayout.setVisibility(VISIBLE);
        bottomLayout.setBackgroundColor(Color.parseColor("#2F2B44"));
        // Rounds the first two corners by 18 dp and leaves the last two square; `hideMorePanel`
        // sets all four back to 0.
        bottomLayout.setRoundRadius(new int[]{ResourceUtils.dp2px(getContext(), 18), ResourceUtils.dp2px(getContext(), 18), 0, 0});
        BottomBarState.setExpanded(true);
    }

    /**
     * Builds a type 10 row, the type whose PK button opens `PkMessageDialog` in the item-click
     * listener.
     */
    public void onPkStart(GamePKStartNotify notify) {
        ChatPKStartInfo info = new ChatPKStartInfo();
        info.starter = notify.starter;
        info.gameId = notify.gameId;
        info.message = notify.message;
        MessageInfo infoData = new MessageInfo();
        infoData.setData(10, info);
        addMessage(infoData, true);
    }

    /**
     * Builds a type 2 system row with `ChatSystemInfo` type 3, so tapping its button enters
     * `gameRoomId`.
     */
    public void onPkSupport(GamePKSupportNotify notify) {
        ChatSystemInfo info = new ChatSystemInfo();
        info.type = 3;
        info.title = notify.title;
        info.content = notify.content;
        info.playerId = notify.playerId;
        info.gameRoomId = notify.gameRoomId;
        MessageInfo infoData = new MessageInfo();
        infoData.setData(2, info);
        addMessage(infoData, true);
    }

    /**
     * Only the user the notification names sees the toast. No chat row is added.
     */
    public void onLuckyGift10(LuckyGift10Notify notify) {
        if (notify.uid == UserSessionHelper.getUid()) {
            com.blankj.utilcode.util.ToastUtils.showShort(notify.message);
        }
    }

    /**
     * Builds a type 1 row with `ChatSimpleInfo` type 5, whose button opens the gift panel. The
     * user info stays null when the notification has none.
     */
    public void onLuckyGift20(LuckyGift20Notify notify) {
        ChatSimpleInfo info = new ChatSimpleInfo();
        if (notify.userInfo != null) {
            info.userInfo = notify.userInfo.toRoomUserInfo();
        }

        info.content = notify.message;
        info.type = 5;
        MessageInfo infoData = new MessageInfo();
        infoData.setData(1, info);
        addMessage(infoData, true);
    }


    /**
     * Bottom-bar actions passed to `onBottomClick`. `sound` and `soundImg` share one handler.
     */
    public enum ChatBottomClick {
        voice, mic, gift, expression, game, music, sound, soundImg, add, chat, higherAudio
    }

    /**
     * Ignored for the owner. When the seat notification is about the current user, the first
     * visible take-a-seat row (type 1 with `ChatSimpleInfo` type 2) is redrawn so it can reflect
     * the new seat state. Rows outside the visible range are left alone.
     */
    public void onSeatUserNotify(RoomSeatUserNotify notify){
        if (RoomManager.isRoomOwner())
            return;

        if(notify.tInfo!=null && notify.tInfo.lUid == UserSessionHelper.getUid() && recyclerView != null && chatAdapter != null){
            if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                for (int i = firstPos;i <= lastPos; i++){
                        MessageInfo msg = chatAdapter.getItem(i);
                    if (msg!=null&&msg.getType()==1){
                        // Relies on type 1 rows holding a `ChatSimpleInfo`, as `onLuckyGift20`
                        // builds them.
                        ChatSimpleInfo chatSimpleInfo = (ChatSimpleInfo)msg.getData();
                        if (chatSimpleInfo != null && chatSimpleInfo.type == 2){
                            chatAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }

            }
        }
    }
}
