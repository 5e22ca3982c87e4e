package com.melnotia.maimai.module.chatroom;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dallevex.keke.R;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.events.ChatEvent;
import com.melnotia.maimai.module.chatroom.dialog.ChatRoomSitDialog;
import com.melnotia.maimai.module.chatroom.fragment.RoomSettingFragment;
import com.melnotia.maimai.module.chatroom.widge.ChatOwnerSeat;
import com.melnotia.maimai.module.chatroom.widge.ChatSeatViewLayout;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.RegimentEnterNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatAllNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserMICNotify;
import com.melnotia.maimai.net.model.jce.RoomUserPMSNNotify;
import com.melnotia.maimai.net.model.jce.TokenChangeNotify;
import com.melnotia.maimai.seat.SeatRefresher;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The voice room: enters the room of the intent's "roomId" (asking for the code of a locked one),
 * shows its owner's seat, the eight seats and the online users, and follows the room's pushes.
 * Back or "minimize" leaves the room running in the floating window; "exit" leaves the room.
 * The chat, the bottom bar and the room overlay (RoomMultiStyleFragment) go into their containers
 * in the layout (room_chat_container, room_bottom_bar, room_overlay).
 */
public class VoiceChatActivity extends BaseActivity {
    /** Code of a locked room entered without its right code. */
    static final int WRONG_PASSWORD = 112;

    private VoiceChatViewModel viewModel;
    private long roomId;
    private TextView nameView;
    private TextView idView;
    private ChatOwnerSeat ownerSeat;
    private ChatSeatViewLayout seats;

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
        findViewById(R.id.tv_room_exit).setOnClickListener(v -> exitRoom());
        findViewById(R.id.tv_room_minimize).setOnClickListener(v -> minimize());
        nameView.setOnClickListener(v -> RoomSettingFragment.Companion.create().showAllowingStateLoss(getSupportFragmentManager(), "RoomSettingFragment"));
        setFragment(ChatRoomOnlineFragment.class, R.id.room_online_container, "ChatRoomOnlineFragment");
        enter(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long next = intent.getLongExtra(ChatRoomNavigator.EXTRA_ROOM_ID, 0);
        setIntent(intent);
        if (next != roomId) {
            RoomManager.leaveRoom(roomId);
            enter(null);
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
        refreshSeats();
        Fragment online = getSupportFragmentManager().findFragmentByTag("ChatRoomOnlineFragment");
        if (online instanceof ChatRoomOnlineFragment) {
            // the online push may have come before the room was in: it is shown again now
            ((ChatRoomOnlineFragment) online).updateNum(room.iUsrNum);
        }
        viewModel.getOnRoomInfoEvent().onNext(new ChatRoomInterface.getRoomInfo(room));
    }

    private void refreshSeats() {
        RoomInfo room = RoomManager.getRoomInfo();
        ownerSeat.setRoomInfo(room);
        ownerSeat.setRoomLock(room.bLocked);
        seats.setRoomInfo2(room, 0);
        seats.refreshSeats();
    }

    /** Leaves the room and closes it. */
    public void exitRoom() {
        RoomManager.leaveRoom(roomId);
        finish();
    }

    /** Closes the screen and keeps the room going in the floating window. */
    public void minimize() {
        FloatWindowManager.getInstance().show(null);
        finish();
    }

    @Override
    public void onBackPressed() {
        minimize();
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

    /** Asks the room's settings to open (the settings screen listens to the view model). */
    public void openRoomSetting() {
        viewModel.getOpenSetting().onNext(true);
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
            viewModel.getEnterRoomShowing().onNext(new RoomInterface.UserEnterMsg(notify.tInfo));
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
    public void onToken(TokenChangeNotify notify) {
        viewModel.getTokenChangeNotify().onNext(notify);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegimentEnter(RegimentEnterNotify notify) {
        viewModel.getRegimentEnter().onNext(notify);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatRefresh(SeatRefresher refresher) {
        if (refresher.fromServer) {
            addObserver(viewModel.fetchRoomInfoAndSubscribe(roomId).subscribe(rsp -> refreshSeats(), e -> refreshSeats()));
        } else {
            refreshSeats();
        }
    }
}
