package com.melnotia.maimai.module.chatroom;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dallevex.keke.R;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.components.QuranComponentUtils;
import com.melnotia.maimai.components.SingComponentUtils;
import com.melnotia.maimai.events.ChatEvent;
import com.melnotia.maimai.data.emoji.EmojiInfo;
import com.melnotia.maimai.events.GiftEvent;
import com.melnotia.maimai.events.RoomReenterEvent;
import com.melnotia.maimai.module.chatroom.dialog.BarrageMoreDialog;
import com.melnotia.maimai.module.chatroom.youtobevideo.EventAction;
import com.melnotia.maimai.module.chatroom.youtobevideo.VideoPlayerLayout;
import com.melnotia.maimai.input.emoji.EmojiManager;
import com.melnotia.maimai.luckynumber.danmu.DanmuLayout;
import com.melnotia.maimai.net.model.DanmakuItem;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.module.RoomInputHelper;
import com.melnotia.maimai.module.room.RoomMessageSender;
import com.melnotia.maimai.module.gift.GiftCache;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.module.gifs.GiftManager;
import com.melnotia.maimai.module.gifs.GiftPanelDialog;
import com.melnotia.maimai.module.gifs.widget.GiftViewLayout;
import com.melnotia.maimai.module.gifs.widget.gesturegift.GestureGiftPlayLayout;
import com.melnotia.maimai.net.model.jce.GamePKStartNotify;
import com.melnotia.maimai.net.model.jce.GamePKSupportNotify;
import com.melnotia.maimai.net.model.jce.GiftDrawNotify;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.jce.LuckyGift10Notify;
import com.melnotia.maimai.net.model.jce.LuckyGift20Notify;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.module.chatroom.dialog.ChatRoomSitDialog;
import com.melnotia.maimai.module.chatroom.dialog.RoomGameDialog;
import com.melnotia.maimai.module.chatroom.fragment.RoomMultiStyleFragment;
import com.melnotia.maimai.module.chatroom.fragment.RoomSettingFragment;
import com.melnotia.maimai.module.chatroom.widge.ChatOwnerSeat;
import com.melnotia.maimai.module.chatroom.widge.ChatSeatViewLayout;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatAllNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserMICNotify;
import com.melnotia.maimai.net.model.jce.RoomUserPMSNNotify;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.seat.SeatRefresher;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.ViewAnimUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.utils.roomManager.RoomManagerHelper;
import com.melnotia.maimai.airdrop.utils.AirdropManager;

import com.melnotia.maimai.room.event.RoomEvents;

import com.mylhyl.circledialog.params.ItemsParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The voice room: enters the room of the intent's "roomId" (asking for the code of a locked one),
 * shows its owner's seat, the eight seats and the online users, and follows the room's pushes.
 * Back or "minimize" leaves the room running in the floating window; "exit" leaves the room.
 * Pictures for the settings' cover and background and for the chat are picked and uploaded here.
 * BarrageView is the chat and the bottom bar under it (MessageView, the chat's newer version, is
 * not shown here), the gift layer is over them; the chat input opens over the screen. The room overlay (RoomMultiStyleFragment) goes
 * into room_overlay.
 */
public class VoiceChatActivity extends TakePhotoActivity {
    /** Code of a locked room entered without its right code. */
    static final int WRONG_PASSWORD = 112;

    private VoiceChatViewModel viewModel;
    private long roomId;
    private TextView nameView;
    private TextView idView;
    private ChatOwnerSeat ownerSeat;
    private ChatSeatViewLayout seats;
    private BarrageView barrageView;
    private GiftViewLayout giftLayer;
    private RoomInputHelper inputHelper;
    private VideoPlayerLayout videoPlayer;
    /** The singing or Quran room's panel. */
    private FrameLayout panel;
    /** The room whose chat history is shown. */
    private long chatRoomId;
    /** The room's games as the overlay lists them, and the type whose entry turns. */
    private ArrayList<RoomGameDialog.RoomGame> roomGames = new ArrayList<>();
    private int rotateType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(VoiceChatViewModel.class);
        nameView = findViewById(R.id.tv_room_name);
        idView = findViewById(R.id.tv_room_id);
        ownerSeat = findViewById(R.id.chat_room_owner_seat);
        seats = findViewById(R.id.chat_room_seats);
        panel = findViewById(R.id.room_panel);
        findViewById(R.id.tv_room_exit).setOnClickListener(v -> leaveRoom());
        findViewById(R.id.tv_room_minimize).setOnClickListener(v -> minimize());
        nameView.setOnClickListener(v -> RoomSettingFragment.Companion.create().showAllowingStateLoss(getSupportFragmentManager(), "RoomSettingFragment"));
        setFragment(ChatRoomOnlineFragment.class, R.id.room_online_container, "ChatRoomOnlineFragment");
        Fragment overlay = setFragment(RoomMultiStyleFragment.class, R.id.room_overlay, "RoomMultiStyleFragment");
        setupChat();
        barrageView.setAttach((BaseFragment) overlay);
        setupGames();
        setOnTakePhotoListener(new PictureListener());
        addObserver(viewModel.getFinishRoom().subscribe(b -> leaveRoom()));
        AirdropManager.getInstance().attach(this);
        enter(null);
    }

    /** The chat, its input, the bottom bar and the gift layer. */
    private void setupChat() {
        barrageView = findViewById(R.id.room_barrage_view);
        giftLayer = findViewById(R.id.room_gift_layer);
        videoPlayer = findViewById(R.id.room_video_player);
        inputHelper = new RoomInputHelper(this, findViewById(R.id.room_input_layer), findViewById(R.id.room_chat_input));
        barrageView.initChat();
        barrageView.setRoomInputHelper(inputHelper);
        GiftManager.getInstance();
        GiftCache.load();
        addObserver(viewModel.isShowInput().subscribe(show -> inputHelper.show()));
        addObserver(viewModel.getAddDanmu().subscribe(danmaku -> {
            DanmuLayout danmu = findViewById(R.id.room_danmu);
            danmu.setVisibility(View.VISIBLE);
            danmu.setFirstData(danmaku);
        }));
        inputHelper.setSendImagePermChecker(() -> {
            // the room's owner and admins send pictures to the chat
            boolean allowed = RoomManagerHelper.isRoomOwner(RoomManager.getRoomInfo(), UserSessionHelper.getUid())
                    || RoomManagerHelper.isRoomManager(RoomManager.getRoomInfo(), UserSessionHelper.getUid());
            if (!allowed) {
                ToastUtils.show(R.string.permission_denied);
            }
            return allowed;
        });
    }

    /** The bar's game icon opens the grid of the room's games; a game that asks turns the icon and its entry. */
    private void setupGames() {
        View gameIcon = findViewById(R.id.iv_room_bottom_game);
        gameIcon.setOnClickListener(v -> RoomGameDialog.Companion.show(getSupportFragmentManager(), roomGames, rotateType));
        addObserver(viewModel.getRoomGames().subscribe(games -> roomGames = games));
        addObserver(viewModel.getSetupView().subscribe(type -> {
            rotateType = type;
            ViewAnimUtils.rotate(gameIcon, 5);
        }));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long next = intent.getLongExtra(ChatRoomNavigator.EXTRA_ROOM_ID, 0);
        setIntent(intent);
        if (next != roomId) {
            RoomManager.leaveRoom(roomId);
            enter(null);
        } else {
            EventBus.getDefault().post(new RoomReenterEvent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().hide();
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    private void enter(String password) {
        roomId = getIntent().getLongExtra(ChatRoomNavigator.EXTRA_ROOM_ID, 0);
        addObserver(viewModel.fetchRoomInfo(roomId, password).subscribe(rsp -> showRoom(), e -> {
            int code = e instanceof BaseException ? ((BaseException) e).getmErrCode() : -1;
            if (code == WRONG_PASSWORD) {
                if (password != null) {
                    ToastUtils.showText(ErrorMessages.getErrorMessage(code));
                }
                askCode();
            } else {
                ToastUtils.showText(ErrorMessages.getErrorMessage(code));
                finish();
            }
        }));
    }

    /** A locked room: its code is asked and the room entered again with it. */
    private void askCode() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setMessage(R.string.room_enter_code)
                .setView(input)
                .setPositiveButton(R.string.ok, (d, w) -> enter(input.getText().toString()))
                .setNegativeButton(R.string.cancel, (d, w) -> finish())
                .setCancelable(false)
                .show();
    }

    private void showRoom() {
        RoomInfo room = RoomManager.getRoomInfo();
        nameView.setText(room.sName);
        idView.setText(getString(R.string.room_id, room.lNo));
        ImageLoader2.load(this, findViewById(R.id.iv_room_bg), room.sCoverUrl);
        refreshSeats();
        Fragment online = getSupportFragmentManager().findFragmentByTag("ChatRoomOnlineFragment");
        if (online instanceof ChatRoomOnlineFragment) {
            // the online push may have come before the room was in: it is shown again now
            ((ChatRoomOnlineFragment) online).updateNum(room.iUsrNum);
        }
        barrageView.updateHigherAudioState();
        if (chatRoomId != room.lNo) {
            chatRoomId = room.lNo;
            viewModel.getRoomConfig();
            barrageView.clearMessages();
            loadChatHistory(room.lNo);
        }
        showVideo(room.eType == BarrageMoreDialog.TV_ROOM);
        initPanels();
    }

    /** The Quran and singing managers each put their panel up in their room type and take it down in another. */
    private void initPanels() {
        QuranComponentUtils.Companion.initQuran(this, panel);
        SingComponentUtils.Companion.initSing(this, panel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomType(ChangeRoomTypeNotify notify) {
        initPanels();
    }

    private void refreshSeats() {
        RoomInfo room = RoomManager.getRoomInfo();
        ownerSeat.setRoomInfo(room);
        ownerSeat.setRoomLock(room.bLocked);
        seats.setRoomInfo2(room, 0);
        seats.refreshSeats();
        barrageView.onRoomUpdate(room);
    }

    /** Leaves the room and closes it. */
    public void leaveRoom() {
        RoomManager.leaveRoom(roomId);
        finish();
    }

    /** The settings' cover row: a picture is picked and uploaded, its address goes to updateHeader. */
    public void exitRoom() {
        showTakePhotoDialog(REQUEST_COVER);
    }

    /** Closes the screen and keeps the room going in the floating window. */
    public void minimize() {
        FloatWindowManager.getInstance().show(null);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (inputHelper.isInputShowing()) {
            inputHelper.hide();
            return;
        }
        minimize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        barrageView.release();
        giftLayer.destroy();
        inputHelper.cancelCountDown();
        videoPlayer.stop();
        QuranComponentUtils.Companion.clearQuran();
        SingComponentUtils.Companion.clearSing();
    }

    /** Lists the room's users; picking one opens the user's card. */
    public void showOnlineList() {
        addObserver(MaiMaiAgent.roomMembers(UserSessionHelper.getUid(), roomId).subscribe(rsp -> {
            if (rsp.data == null || rsp.data.vRoomUsers == null || isFinishing()) {
                return;
            }
            ChatRoomSitDialog dialog = ChatRoomSitDialog.newInstance();
            dialog.setUsers(rsp.data.vRoomUsers);
            dialog.setRoomId(roomId);
            dialog.setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                AppRouter.openRoomUserDialog(this, rsp.data.vRoomUsers.get(position).tInfo.lUid);
            });
            dialog.show(getSupportFragmentManager(), "online");
        }, e -> ToastUtils.showText(ErrorMessages.getErrorMessage(-1))));
    }

    /** The background page's preview: a picture is picked and uploaded, its address goes to showInputWithString. */
    public void openRoomSetting() {
        showTakePhotoDialog(REQUEST_BACKGROUND);
    }

    /** An uploaded picture: the settings' cover, the background page's picture, or the chat's image. */
    private class PictureListener implements OnTakePhotoListener {
        @Override
        public void onTakeFail(int requestCode) {
        }

        @Override
        public void onTakeSuccess(int requestCode, String path) {
        }

        /** Heard on the upload's thread: handed on on the main thread. */
        @Override
        public void onUploadSuccess(int requestCode, String path, String url) {
            runOnUiThread(() -> {
                if (requestCode == REQUEST_COVER) {
                    viewModel.getUpdateHeader().onNext(url);
                } else if (requestCode == REQUEST_BACKGROUND) {
                    viewModel.getShowInputWithString().onNext(url);
                } else if (requestCode == REQUEST_EXTRA) {
                    RoomMessageSender.getInstance().sendImage(url);
                }
            });
        }

        @Override
        public void onUploadFailure(int requestCode, String path) {
            runOnUiThread(() -> ToastUtils.show(R.string.failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitRoom(RoomEvents.ExitRoom event) {
        leaveRoom();
    }

    /** The settings' room message row: the room's description, edited on its own page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomMessage(ChatRoomInterface.RoomMessageEvent event) {
        startActivity(new Intent(this, RoomDescEditActivity.class));
    }

    // ---- the room's pushes (RoomManager has applied them already) ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatUser(RoomSeatUserNotify notify) {
        refreshSeats();
        barrageView.onSeatUserNotify(notify);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeat(RoomSeatNotify notify) {
        refreshSeats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatAll(RoomSeatAllNotify notify) {
        refreshSeats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMic(RoomUserMICNotify notify) {
        refreshSeats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicState(ChatEvent.MicStateChanged event) {
        refreshSeats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLock(RoomLockNotify notify) {
        refreshSeats();
        barrageView.onRoomLockChanged(new ChatEvent.AddRoomLockBarrageMsg(notify));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomInfo(RoomInfoNotify notify) {
        showRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermission(RoomUserPMSNNotify notify) {
        refreshSeats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnter(EnterRoomUsrNotify notify) {
        refreshSeats();
        if (notify.tInfo != null) {
            giftLayer.onUserInfoBroadcast(notify.tInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExit(ExitRoomUsrNotify notify) {
        refreshSeats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKick(KickRoomUsrNotify notify) {
        if (notify.tInfo != null && notify.tInfo.lUid == UserSessionHelper.getUid()) {
            ToastUtils.show(R.string.room_kicked_out_of_room);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatRefresh(SeatRefresher refresher) {
        if (refresher.fromServer) {
            addObserver(viewModel.fetchRoomInfoAndSubscribe(roomId).subscribe(rsp -> refreshSeats(), e -> refreshSeats()));
        } else {
            refreshSeats();
        }
    }

    // ---- chat and gifts ----

    /** The room's recent chat, shown when the room is entered. */
    private void loadChatHistory(long id) {
        addObserver(MaiMaiAgent.getRoomHistoryChatMsg(id, true).subscribe(rsp -> {
            if (rsp.data == null) {
                return;
            }
            for (RoomHistoryMsgItem item : rsp.data) {
                MessageInfo message = ChatMessageConverter.convert(item);
                if (message != null) {
                    barrageView.addMessage(message, false);
                }
            }
        }, e -> { }));
    }

    /** A message of the room's chat: a user's text, a gift ... */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(RoomHistoryMsgItem item) {
        MessageInfo message = ChatMessageConverter.convert(item);
        if (message != null) {
            barrageView.addMessage(message, true);
        }
    }

    /** Another user's danmaku, pushed to the room. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDanmaku(DanmakuItem danmaku) {
        viewModel.getAddDanmu().onNext(danmaku);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGift(MultiGiftNotify notify) {
        giftLayer.onGiftNotify(notify);
    }

    /** A gift drawn as a gesture: its drawing is played over the room. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftDraw(GiftDrawNotify notify) {
        ((GestureGiftPlayLayout) findViewById(R.id.room_gift_draw_play)).addDrawTrack(notify);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyGift10(LuckyGift10Notify notify) {
        barrageView.onLuckyGift10(notify);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyGift20(LuckyGift20Notify notify) {
        barrageView.onLuckyGift20(notify);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkStart(GamePKStartNotify notify) {
        barrageView.onPkStart(notify);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkSupport(GamePKSupportNotify notify) {
        barrageView.onPkSupport(notify);
    }

    /** The bar's gift button and a seat's gift item: the panel for the seat users or for one user. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowGiftPanel(GiftEvents.ShowUserEvent event) {
        GiftPanelDialog.show(getSupportFragmentManager(), event.userInfo, 0);
    }

    /** A chat message's gift button: the panel for its user, or with its gift picked. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenGiftPanel(GiftEvent.OpenGiftPanelEvent event) {
        GiftPanelDialog.show(getSupportFragmentManager(), event.targetUser, event.giftId);
    }

    /** A gift went out: the bar offers to send it again for a while. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftSent(GiftEvents.GiftSentEvent event) {
        barrageView.startGiftCountdown();
    }

    /** The bar's sound button: the speaker's volume slider shows or hides. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoundButton(ChatEvent.SoundEffectEvent event) {
        View volume = findViewById(R.id.room_voice_volume);
        volume.setVisibility(volume.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** The bar's quality row (owner and admins): the room's sound quality is picked and sent; the room's info comes back pushed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHigherAudio(ChatRoomEvents.HigherAudioEvent event) {
        int[] timbres = {10, 0, 1};
        ItemsParams[] items = {ItemsParams.of(getString(R.string.room_bottom_hq)), ItemsParams.of(getString(R.string.room_bottom_Standard)),
                ItemsParams.of(getString(R.string.room_bottom_Data_Saver))};
        DialogBuilder.items(this).setItems(items, (v, item, position) ->
                addObserver(MaiMaiAgent.updateRoomTimbre(roomId, timbres[position]).subscribe(rsp -> { },
                        e -> ToastUtils.showText(ErrorMessages.getErrorMessage(-1)))))
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /** The speaker slider was let go at 0 or above it: the bar's voice icon follows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceVolume(ChatRoomEvents.VoiceVolumeEvent event) {
        barrageView.onVoiceVolume(event);
    }

    /** The room's settings (RoomConfigObserver): the bar's recharge icon shows with them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomConfig(RoomConfig config) {
        barrageView.setFirstRecharge(config);
    }

    /** The user's own mic was turned on or off from the bar. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicToggled(ChatRoomEvents.MicEvent event) {
        refreshSeats();
    }

    /** A seat emoji: it plays on the sender's seat; a game emoji's result also goes to the chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatEmoji(GiftEvents.GiftResult result) {
        EmojiInfo emoji = EmojiManager.getEmoji(result.iEmojiId);
        RoomSeatInfo seat = result.tOPerator == null ? null : RoomManager.getSeatInfo(result.tOPerator.lUid);
        if (emoji == null || seat == null) {
            return;
        }
        if (emoji.type == 0) {
            seats.setSeatUser(seat.iId, emoji);
        } else {
            seats.setSeatUserWithState(seat.iId, emoji, result.iResult);
        }
        barrageView.onGiftEvent(new GiftEvents.GiftResultEvent(result));
    }

    /** A TV room shows the video the room watches and follows it; another room doesn't. */
    private void showVideo(boolean tvRoom) {
        videoPlayer.setVisibility(tvRoom ? View.VISIBLE : View.GONE);
        if (tvRoom) {
            videoPlayer.start();
        } else {
            videoPlayer.stop();
        }
    }

    /** The TV room was closed: it is a voice room again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRoomAction(EventAction action) {
        if (action.getAction() == EventAction.Action.CloseRoom) {
            showVideo(false);
        }
    }
}
