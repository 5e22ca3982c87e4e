/*
 * Owner seat widget: it shows the owner's avatar and nickname, or placeholder art when the seat is
 * empty or the owner is away. It also shows a follow button for viewers, a mic icon for the owner
 * and a lock marker, and it reports its position for gift animations. The nickname and follow
 * views are handed in through setters rather than found in bindViews, so follow-button updates do
 * nothing until both are set. refreshSeat chooses among empty, owner present and owner away from
 * RoomManager state, and updateFollowButton recomputes the button from that same state whenever
 * those paths call it.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.analytics.EventTracker;
import com.melnotia.maimai.module.chatroom.MixPermissionHelper;
import com.melnotia.maimai.module.gifs.GiftSeatLocations;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.ui.glide.GlideImageLoader;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.log.AppLog;

/**
 * 说明：房主麦位控件.
 */
public class ChatOwnerSeat extends ChatSeatView {
    private ImageView focusView;
    private View lockView;

    @Override
    public int getResId() {
        return R.layout.activity_chatroom_seat_owner;
    }

    public ChatOwnerSeat(Context context) {
        super(context);
    }

    public ChatOwnerSeat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The button is shown only when all of these hold: the viewer is not the owner, the owner seat
     * is not empty, follow is true, the nickname is visible and non-empty, and the owner is on the
     * seat. With both views set, every other case hides it.
     */
    private void updateFollowButton(boolean follow) {
        if (focusView == null || nickView == null){
            return;
        }
        if (RoomManager.isRoomOwner() || RoomManager.isOwnerSeatEmpty()){
            focusView.setVisibility(GONE);
            return;
        }
        if (follow && nickView.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(nickView.getText())) {
            if (RoomManager.isOwnerOnSeat()) {
                focusView.setVisibility(VISIBLE);
                // A click logs a tracking event and follows the owner by uid; if owner info is
                // gone by then, nothing happens.
                focusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RoomManager.getOwnerInfo()!=null){
                            EventTracker.onEvent("Click_Room_FollowButton");
                            MixPermissionHelper.followUser(RoomManager.getOwnerInfo().lUid,true);
                        }
                    }
                });
            } else {
                focusView.setVisibility(GONE);
            }
        } else {
            focusView.setVisibility(GONE);
        }
    }

    private void hideExpression() {
        if (avatarView == null) {
            return;
        }
        avatarView.setImageResource(R.drawable.ic_room_type_logo_default);
        avatarView.setBackgroundResource(R.drawable.ic_sub_room_owner_leave);
    }

    @Override
    public void setAttached(boolean isAttached) {
        // The flag is inverted: true hides the button and false lets updateFollowButton decide.
        // ChatSeatViewLayout.updateSeatFollow passes its follow value here, so follow true hides
        // the button.
        updateFollowButton(!isAttached);
    }

    @Override
    protected void bindViews() {
        // Starts with the nickname and follow button hidden, finds the lock view, then lets
        // stopSeatAnimation set the follow button from the room level.
        super.bindViews();
        if (nickView!=null){
            nickView.setVisibility(GONE);
        }
        if (focusView!=null){
            focusView.setVisibility(GONE);
        }
        lockView = findViewById(R.id.chat_room_lock);
        stopSeatAnimation();
    }

    @Override
    protected void refreshSeat() {
        // An empty seat shows the leave placeholder and hides follow. With the owner present, the
        // user, the mic icon and the follow button are refreshed. Otherwise, if the room has a
        // nonzero owner uid, onNickClicked draws the owner-away state.
        if (RoomManager.isOwnerSeatEmpty()) {
            hideExpression();
            updateFollowButton(false);
        } else if (RoomManager.isOwnerOnSeat()) {
            refreshUser();
            updateMicIcon();
            stopSeatAnimation();
        } else {
            if (RoomManager.getRoomInfo()!=null&&RoomManager.getRoomInfo().lUid!=0L) {
                onNickClicked();
            }
        }
    }

    @Override
    public void onSeatClicked() {
        if (!isOwnUser() && userInfo != null && getContext() != null) {
            // The context is unwrapped because the dialog needs a FragmentActivity; a click on the
            // viewer's own seat, or with no user, does nothing.
            Context context = AppContext.unwrap(getContext());
            if (context instanceof FragmentActivity){
                AppRouter.openRoomUserDialog((FragmentActivity) context, userInfo.lUid);
            }

        }
    }

    /**
     * The mic icon is visible only when the viewer is the owner and AppState.hideMic is false.
     */
    @Override
    public void updateMicIcon() {
        if (micView!=null){
            if (!RoomManager.isRoomOwner()) {
                micView.setVisibility(GONE);
            } else {
                if (AppState.hideMic) {
                    if (micView!=null){
                        micView.setVisibility(View.GONE);
                    }
                } else {
                    if (micView!=null){
                        micView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void onNickClicked() {
        // Clears any seat effect first. Sub-rooms show the default logo over the leave background
        // with an empty nickname; other rooms show the owner's nickname and the owner-leave image
        // on a transparent background.
        showSeatEffect(null);
        if (avatarView == null) {
            return;
        }
        if (RoomManager.isSubRoom()){
            avatarView.setImageResource(R.drawable.ic_room_type_logo_default);
            avatarView.setBackgroundResource(R.drawable.ic_sub_room_owner_leave);
            if (nickView!=null){
                nickView.setText("");
            }
        }else{
            if (nickView!=null && RoomManager.getOwnerInfo()!=null){
                nickView.setText(RoomManager.getOwnerInfo().sNickName);;
            }
            avatarView.setImageResource(R.drawable.ic_chat_room_owner_leave);
            avatarView.setBackgroundResource(R.color.transparent);
            if (nickView!=null){
                nickView.setCompoundDrawablePadding(SizeUtils.dp2px(6.0F));
            }
        }
        updateFollowButton(false);
    }

    @Override
    public void sendSeatPosition() {
        if (avatarView != null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            // Takes the seat centre shifted up-left by a fifth of the avatar width and a quarter
            // of its height. A seat at (100, 200) sized 160x120 with an 80x80 avatar gives x =
            // 100+80-16 = 164 and y = 200+60-20 = 240, stored under -1.
            location[0] = location[0] + getWidth() / 2 - avatarView.getWidth() / 5;
            location[1] = location[1] + getHeight() / 2 - avatarView.getHeight() / 4;
            GiftSeatLocations.putSeatLocation(-1, location);
            AppLog.get("chat.room.ChatSeatView").i("onWindwFocusChanged -- x:" + location[0]
                    + "|y:" + location[1]);
        }
    }

    public void stopSeatAnimation() {
        // Room levels 2 and 3 always hide the follow button; other levels let updateFollowButton
        // decide.
        if (RoomManager.getRoomLevel() == 2 || RoomManager.getRoomLevel() == 3) {
            updateFollowButton(false);
        } else {
            updateFollowButton(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.get("chat.room.ChatSeatView").d("onDetachedFromWindow -- ChatOwnerSeat");
    }

    @Override
    protected void setAvatar(String avatar) {
        if (avatarView == null) {
            return;
        }
        // An empty seat gets placeholder art and a hidden nickname and follow button. Otherwise
        // the avatar loads with the default seat avatar as placeholder, the background depends on
        // whether this is a sub-room, and the nickname is shown.
        if (RoomManager.isOwnerSeatEmpty()) {
            hideExpression();
            if (nickView != null) {
                nickView.setVisibility(GONE);
            }
            if (focusView != null) {
                focusView.setVisibility(GONE);
            }
        } else {
            GlideImageLoader.loadImage(getContext(),avatarView,
                    avatar, R.drawable.ic_chatroom_seat_avatar);
            if (RoomManager.isSubRoom()){
                avatarView.setBackgroundResource(R.drawable.ic_sub_room_owner_leave);
            }else{
                avatarView.setBackgroundResource(R.color.transparent);
            }
            if (nickView != null) {
                nickView.setVisibility(VISIBLE);
            }
        }
    }

    public void setFocusView(ImageView focusView){
        this.focusView = focusView;
    }

    public void setHostTaskView(HostTaskView hostTaskView) {
        this.hostTaskView = hostTaskView;
    }

    public void setLikeValueView(ChatLikeValueView likeValueView) {
        this.likeValueView = likeValueView;
    }

    public void setNickNameTv(TextView nickNameTv) {
        this.nickView = nickNameTv;
    }

    /**
     * lockView is assigned in bindViews, so this is to be called after that has run.
     */
    public void setRoomLock(boolean isLock) {
        if (isLock) {
            lockView.setVisibility(VISIBLE);
        } else {
            lockView.setVisibility(GONE);
        }
    }
}
