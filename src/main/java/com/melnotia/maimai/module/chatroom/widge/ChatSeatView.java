/*
 * Renders one seat of a voice chat room and turns taps on it into room requests. setRoomInfo is
 * the entry point: it caches the room, resolves this seat's RoomSeatInfo and occupant from chatId,
 * then redraws avatar, nick, lock, mic icon, role tag, background, like value, host task and
 * blocking gift from that cached state. Taps go through onSeatClicked, which either acts at once
 * or builds a role-dependent menu whose choices reach onMenuItemClick and its network calls.
 * Expression effects run as a timed SeatHandler message chain, and the four static listener
 * classes hold the view only weakly. The constructors call bindViews, which reads chatId from the
 * view tag, before any refresh can happen.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.view.listener.OnItemClickListener;
import com.melnotia.log.AppLog;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpCallback;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.callback.ResultListener;
import com.melnotia.maimai.data.emoji.EmojiConstants;
import com.melnotia.maimai.data.emoji.EmojiInfo;
import com.melnotia.maimai.data.gift.GiftTypeChecker;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.MixPermissionHelper;
import com.melnotia.maimai.module.chatroom.dialog.ChatRoomSitDialog;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.module.gifs.GiftSeatLocations;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.net.model.jce.SetRoomSeatMusicRsp;
import com.melnotia.maimai.net.model.jce.SetRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.SetRoomUserMICRsp;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.seat.SeatRefresher;
import com.melnotia.maimai.analytics.EventTracker;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.module.chatroom.dialog.HostTaskDialog;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.glide.GlideImageLoader;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.ActionChecker;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.utils.roomManager.RoomManagerHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatSeatView extends RelativeLayout implements IChatSeat {
    public final String TAG = "chat.room.ChatSeatView";
    /**
     * Seat indexes parsed from the view tag into chatId. They are also the seat ids sent with
     * seat, mic and music requests, and the key under which sendSeatPosition stores the seat
     * location.
     */
    public static final int SEAT_INDEX_0 = 0;
    public static final int SEAT_INDEX_1 = 1;
    public static final int SEAT_INDEX_2 = 2;
    public static final int SEAT_INDEX_3 = 3;
    public static final int SEAT_INDEX_4 = 4;
    public static final int SEAT_INDEX_5 = 5;
    public static final int SEAT_INDEX_6 = 6;
    public static final int SEAT_INDEX_7 = 7;
    /**
     * Marks the owner's seat. setRoomInfo fills it from the room's owner info instead of the seat
     * list, and several views stay hidden there unless RoomManager.isOwnerSeatShown() is true.
     */
    public static final int SEAT_INDEX_MINE = 999;
    /**
     * What codes for SeatHandler. handleMessage compares against the same literal values, so these
     * numbers must stay in step with it.
     */
    private static final int MSG_PLAY_ANIM = 1001;
    private static final int MSG_STOP_ANIM = 1002;
    private static final int MSG_HIDE_EXPRESSION = 1003;
    private static final int MSG_SHOW_RESULT = 1004;

    /**
     * Lock state copied from seatInfo.eState by refreshSeatState. isLocked reads 1 as locked, and
     * the menus offer lock when it is 0 and unlock otherwise.
     */
    public int seatState;
    /**
     * Copied from seatInfo.eMIC, or 0 without seat info. The mic icon is visible when it is 1, and
     * the value is echoed back in lock and unlock requests.
     */
    private int micState;
    /**
     * Also taken from seatInfo.eState, by updateSeatState. The mic on and off requests send it so
     * they keep the current lock state.
     */
    private int seatStateValue;
    /**
     * Seat index from the view tag, one of the SEAT_INDEX values. It stays 0 when the tag matches
     * none of them.
     */
    private int chatId;

    /**
     * Uid of the current occupant, 0 when the seat is empty. setRoomInfo compares the old and new
     * values to detect that the occupant changed.
     */
    private long currentUid;
    /**
     * Roles of the viewing user, not of the occupant; updateRoomInfo recomputes them.
     */
    private boolean isAdmin;
    private boolean isReceptionist;
    /**
     * When true, RoomSeatListener drops its results and errors. attachListen sets it and
     * detachListen clears it.
     */
    boolean isDetached = false;
    /**
     * Set from outside through setAttached. While it is true, tapping the nick shows no follow
     * prompt. setRoomInfo clears it whenever it sees a different occupant.
     */
    private boolean isAttached = false;
    /**
     * Weak reference to this view, used for the context when opening a personal page and when
     * hosting the user picker dialog.
     */
    public WeakReference<ChatSeatView> selfRef = new WeakReference(this);

    ImageView avatarView;
    ImageView micView;
    ImageView expressionView;
    TextView nickView;
    SeatLightView talkingAnimView;
    PowerTextView receptionistTag;
    protected ImageView backgroundView;
    protected TextView blockNumView;
    protected ChatLikeValueView likeValueView;
    protected ImageView blockGiftView;
    protected View hatView;
    protected HostTaskView hostTaskView;
    /**
     * elapsedRealtime of the last accepted avatar tap, used for the one second debounce in
     * bindViews.
     */
    long lastClickTime = 0;
    /**
     * Occupant and seat of this view as resolved from roomInfo. Either being null makes
     * isSeatEmpty true.
     */
    protected RoomUserInfo userInfo;
    protected RoomSeatInfo seatInfo;

    /**
     * Last room info passed to setRoomInfo. Role checks and seat lookups read it.
     */
    private RoomInfo roomInfo;


    /**
     * Created lazily and reused for every music request from this view.
     */
    private OpenMusicListener openMusicListener;
    private CloseMusicListener closeMusicListener;
    /**
     * SeatHandler created in each constructor. It is never null after construction, which
     * releaseSeat and playEffectFrames rely on.
     */
    private Handler handler;
    /**
     * Receive the member list lookup and sit failures; every constructor builds them.
     */
    private RoomUsersListener roomUsersListener;
    private RoomSeatListener roomSeatListener;








    /**
     * Hands the room's hat owner uid to updateLikeView, which shows the hat only when that uid
     * matches the occupant.
     */
    private void applyRoomSeatEffect() {
        this.updateLikeView(RoomManager.getHatOwnerUid(this.roomInfo));
    }

    /**
     * Colours and labels the occupant's role tag. Receptionist is checked before admin, so a user
     * who is both is labelled receptionist. An empty seat (null user or uid 0) or a plain member
     * hides the tag.
     */
    private void updateReceptionistTag() {
        if(this.receptionistTag == null) {
            return;
        }

        if (this.userInfo != null && this.userInfo.lUid > 0L) {
            if (RoomManagerHelper.isReceptionist(this.roomInfo, this.userInfo.lUid)) {
                this.receptionistTag.setBgGradientColor(new int[]{Color.parseColor("#FDCB2E"), Color.parseColor("#FF8F77")});
                this.receptionistTag.setVisibility(View.VISIBLE);
                this.receptionistTag.setText(ResourceUtils.getString(R.string.room_tag_receptionist));
            } else if (RoomManagerHelper.isAdmin(this.roomInfo, this.userInfo.lUid)) {
                this.receptionistTag.setBgGradientColor(new int[]{Color.parseColor("#05DEFF"), Color.parseColor("#05C5FF")});

                this.receptionistTag.setVisibility(View.VISIBLE);
                this.receptionistTag.setText(ResourceUtils.getString(R.string.room_tag_admin));
            } else {
                this.receptionistTag.setVisibility(GONE);
            }

        } else {
            this.receptionistTag.setVisibility(View.GONE);
        }
    }

    /**
     * Copies eMIC into micState. Without seat info the mic counts as 0, which hides the mic icon
     * except on the viewer's own seat.
     */
    private void updateMicState() {
        if (this.seatInfo != null) {
            this.micState = this.seatInfo.eMIC;
        } else {
            this.micState = 0;
        }

    }

    private void updateSeatState() {
        this.seatStateValue = 0;
        if (this.seatInfo != null) {
            this.seatStateValue = this.seatInfo.eState;
        }

    }

    /**
     * Handles the close music reply: it toasts success when eCode passes HttpResponse.isOk,
     * permission denied otherwise, and a generic error on failure.
     */
    private  static class CloseMusicListener implements ResultListener<SetRoomSeatMusicRsp> {
        private WeakReference<ChatSeatView> viewRef;

        public CloseMusicListener(ChatSeatView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void onError(Throwable throwable) {
            ToastUtils.show(R.string.something_is_wrong_please_contact);
        }

        @Override
        public void onResult(SetRoomSeatMusicRsp setRoomSeatMusicRsp, boolean b) {
            if(HttpResponse.isOk(setRoomSeatMusicRsp.eCode)) {
                ToastUtils.show(R.string.succeed);
            } else {
                ToastUtils.show(R.string.permission_denied);
            }
        }
    }

    /**
     * Creates one listener per view on first use, so repeated close requests share it.
     */
    private CloseMusicListener getCloseSetRoomSeatMusicRspListener() {
        if(this.closeMusicListener == null) {
            this.closeMusicListener = new CloseMusicListener(this);
        }

        return this.closeMusicListener;
    }

    /**
     * Handles the open music reply. The first success while AppState.musicTipState is 0 sets it to
     * 1 and, if the view is still reachable, shows a notice dialog once. Later successes, or a
     * success after the view is gone, only toast. A failing code toasts permission denied.
     */
    private  static class OpenMusicListener implements ResultListener<SetRoomSeatMusicRsp> {
        private WeakReference<ChatSeatView> viewRef;

        public OpenMusicListener(ChatSeatView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void onError(Throwable throwable) {
            ToastUtils.show(R.string.something_is_wrong_please_contact);
        }

        @Override
        public void onResult(SetRoomSeatMusicRsp setRoomSeatMusicRsp, boolean b) {
            if(HttpResponse.isOk(setRoomSeatMusicRsp.eCode)) {
                if(AppState.musicTipState.get().intValue() == 0) {
                    AppState.musicTipState.set(1);
                    if(this.viewRef.get() != null && this.viewRef.get().getContext() != null) {
                        // Assumes the view's context is a FragmentActivity, as
                        // DialogBuilder.notice takes one.
                        DialogBuilder.notice((FragmentActivity) this.viewRef.get().getContext()).setTitle(ResourceUtils.getString(R.string.permission_activated)).setStyle(DialogBuilder.STYLE_NOTICE).setMessage((CharSequence) ResourceUtils.getString(R.string.room_this_mic_can_use_music)).setPositiveButton(ResourceUtils.getString(R.string.i_know), null).show();
                    } else {
                        ToastUtils.show(R.string.permission_activated);
                    }
                } else {
                    AppState.musicTipState.set(1);
                    ToastUtils.show(R.string.permission_activated);
                }
            } else {
                ToastUtils.show(R.string.permission_denied);
            }
        }
    }

    private OpenMusicListener getOpenSetRoomSeatMusicRspListener() {
        if(this.openMusicListener == null) {
            this.openMusicListener = new OpenMusicListener(this);
        }

        return this.openMusicListener;
    }




    /**
     * Final step of a showSeatEffect run. It stops a running frame animation, drops the drawable
     * and hides the view, and returns early when nothing is shown.
     */
    private void stopSeatAnimation() {
        if(this.expressionView == null || this.expressionView.getDrawable() == null) {
            return;
        }

        Drawable animationDrawable = this.expressionView.getDrawable();
        if(animationDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable)animationDrawable).stop();
        }

        this.expressionView.setImageDrawable(null);
        this.expressionView.setVisibility(View.GONE);
    }


    /**
     * Final step after a result frame. It only hides the view and keeps the drawable, unlike
     * stopSeatAnimation.
     */
    private void hideExpression() {
        if (this.expressionView == null) {
            return;
        }

        this.expressionView.setVisibility(View.GONE);
    }





    /**
     * Offers to follow the occupant when the room enables the follow tip. There is no prompt for
     * an empty seat, for the viewer's own seat, or while isAttached is true. Confirming calls
     * MixPermissionHelper.followUser.
     */
    private void onNickClicked() {
        if(this.userInfo == null) {
            return;
        }
        // Captured as a final local so the dialog button still follows the user who was seated
        // when the nick was tapped.
        final long uid = this.userInfo.lUid;
        if(!RoomManagerHelper.isFollowTipEnabled(this.roomInfo)) {
            return;
        }
        if(UserSessionHelper.getUid() == uid || uid == 0L) {
            return;
        }

        if(this.isAttached) {
            AppLog.tag("chat.room.ChatSeatView").d("handleRoomUserAttach isAttached return.");
            return;
        }
        String message = ResourceUtils.getString(R.string.room_focus_eachother_easy_play);
        // Needs the view's context to be a FragmentActivity.
        DialogBuilder.confirm((FragmentActivity) getContext()).setMessage((CharSequence) message).setPositiveButton(ResourceUtils.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPermissionHelper.followUser(uid, true);
            }
        }).setNegativeButton(ResourceUtils.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).setStyle(DialogBuilder.STYLE_CONFIRM).show();
    }

    /**
     * Decides what a tap does. A plain member on an empty unlocked seat sits at once, and on any
     * locked seat gets a locked toast. For the owner, admins, receptionists and plain members on
     * occupied unlocked seats, an occupied seat that is not the viewer's opens the user dialog;
     * otherwise the seat menu opens. When ActionChecker.isBlocked(true) reports true, neither
     * sitting nor the menu happens.
     */
    @Override
    public void onSeatClicked() {
        if (this.isSeatEmpty() && !this.isLocked() && !this.isRoomOwner() && !this.isAdmin && !this.isReceptionist) {
            if (ActionChecker.isBlocked(true)) {
                return;
            }

            // Sit
            this.onMenuItemClick(SeatMenuItems.sit());
        } else if (!isRoomOwner() && isLocked() && !isAdmin && !isReceptionist) {
            ToastUtils.show(R.string.room_mic_locked);
        } else {
            if (ActionChecker.isBlocked(true)) {
                return;
            }

            if (!this.isSeatEmpty() && !this.isOwnUser()) {
                // The user dialog takes a FragmentActivity, so the activity is resolved from the
                // view context first.
                Context context = AppContext.getActivityContext(this.getContext());
                AppRouter.openRoomUserDialog((FragmentActivity) context, this.userInfo.lUid);
            } else {
                showSeatMenu();
            }
        }
    }


    /**
     * Builds the menu from three facts: whether the seat is empty, whether it is locked, and the
     * viewer's role. Lock or unlock follows seatState, open or close mic follows micState (1
     * offers open), and the music item follows RoomManager.isSeatMusicOpen(chatId). Example: the
     * owner tapping another user's unlocked seat gets eight items, from profile to music, while a
     * plain member gets profile, gift and report.
     */
    private void showSeatMenu() {
        ItemsParams[] values = null;
        boolean isSeatEmpty = this.isSeatEmpty();
        // Empty seats, locked or not. Plain members get no menu. The owner may invite and manage
        // the seat but not sit, and admins and receptionists may also sit.
        if(isSeatEmpty) {
            if(!this.isAdmin && !this.isReceptionist) {
                if(this.isRoomOwner()) {
                    values = new ItemsParams[]{SeatMenuItems.invite(), this.seatState == 0?SeatMenuItems.lock():SeatMenuItems.unlock(), this.micState == 1?SeatMenuItems.openMic():SeatMenuItems.closeMic(), RoomManager.isSeatMusicOpen(this.chatId)?SeatMenuItems.closeMusic():SeatMenuItems.openMusic()};
                }
            } else {
                // Inside this branch the ternary always yields lock. The else branch is the locked
                // empty seat and offers unlock.
                if(this.seatState == 0) {
                    values = new ItemsParams[]{SeatMenuItems.sit(), SeatMenuItems.invite(), this.seatState == 0?SeatMenuItems.lock():SeatMenuItems.unlock(), this.micState == 1?SeatMenuItems.openMic():SeatMenuItems.closeMic(), RoomManager.isSeatMusicOpen(this.chatId)?SeatMenuItems.closeMusic():SeatMenuItems.openMusic()};
                } else {
                    values = new ItemsParams[]{SeatMenuItems.sit(), SeatMenuItems.invite(), SeatMenuItems.unlock(), this.micState == 1?SeatMenuItems.openMic():SeatMenuItems.closeMic(), RoomManager.isSeatMusicOpen(this.chatId)?SeatMenuItems.closeMusic():SeatMenuItems.openMusic()};
                }
            }
        } else if(!this.isLocked()) {
            if(!this.isAdmin && !this.isReceptionist) {
                if(this.isRoomOwner()) {
                    if(this.isOwnUser()) {
                        values = new ItemsParams[]{SeatMenuItems.profile(), SeatMenuItems.gift()};
                    } else {
                        values = new ItemsParams[]{SeatMenuItems.profile(), SeatMenuItems.gift(), SeatMenuItems.report(), SeatMenuItems.removeFromSeat(), this.seatState == 0?SeatMenuItems.lock():SeatMenuItems.unlock(), this.micState == 1?SeatMenuItems.openMic():SeatMenuItems.closeMic(), SeatMenuItems.kick(), RoomManager.isSeatMusicOpen(this.chatId)?SeatMenuItems.closeMusic():SeatMenuItems.openMusic()};
                    }
                } else if(this.isOwnUser()) {
                    values = new ItemsParams[]{SeatMenuItems.profile(), SeatMenuItems.gift(), SeatMenuItems.leaveSeat()};
                } else {
                    values = new ItemsParams[]{SeatMenuItems.profile(), SeatMenuItems.gift(), SeatMenuItems.report()};
                }
            } else if(this.isOwnUser()) {
                if(this.micState == 0) {
                    values = new ItemsParams[]{SeatMenuItems.leaveSeat(), SeatMenuItems.profile(), SeatMenuItems.gift(), RoomManager.isSeatMusicOpen(this.chatId)?SeatMenuItems.closeMusic():SeatMenuItems.openMusic()};
                } else {
                    values = new ItemsParams[]{SeatMenuItems.leaveSeat(), SeatMenuItems.profile(), SeatMenuItems.openMic(), SeatMenuItems.gift(), RoomManager.isSeatMusicOpen(this.chatId)?SeatMenuItems.closeMusic():SeatMenuItems.openMusic()};
                }
            } else {
                values = new ItemsParams[]{SeatMenuItems.profile(), SeatMenuItems.gift(), SeatMenuItems.report(), SeatMenuItems.removeFromSeat(), this.seatState == 0?SeatMenuItems.lock():SeatMenuItems.unlock(), this.micState == 1?SeatMenuItems.openMic():SeatMenuItems.closeMic(), SeatMenuItems.kick(), RoomManager.isSeatMusicOpen(this.chatId)?SeatMenuItems.closeMusic():SeatMenuItems.openMusic()};
            }
        } else if(!this.isRoomOwner() && !this.isAdmin && !this.isReceptionist) {
            values = null;
        } else {
            values = new ItemsParams[]{SeatMenuItems.sit(), SeatMenuItems.invite(), this.seatState == 0?SeatMenuItems.lock():SeatMenuItems.unlock(), this.micState == 1?SeatMenuItems.openMic():SeatMenuItems.closeMic(), RoomManager.isSeatMusicOpen(this.chatId)?SeatMenuItems.closeMusic():SeatMenuItems.openMusic()};
        }

        // A null or empty list shows no dialog.
        if(values != null && values.length > 0) {
            this.showSeatMenuDialog(values);
        }

    }

    /**
     * Maps the view's tag, set in the layout, to chatId by comparing it with the ChatSeatTag
     * string resources. A tag matching none of them leaves chatId as it was.
     */
    private void parseSeatTag() {
        String seatTag = this.getTag().toString();
        if(StringUtils.isEmpty(seatTag)) {
            AppLog.tag("chat.room.ChatSeatView").d("ChatSeat Tag Error.");
        } else {
            AppLog.tag("chat.room.ChatSeatView").d("ChatSeat id:%s", seatTag);
            if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_IndexMine))) {
                this.chatId = SEAT_INDEX_MINE;
            } else if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_Index0))) {
                this.chatId = SEAT_INDEX_0;
            } else if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_Index1))) {
                this.chatId = SEAT_INDEX_1;
            } else if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_Index2))) {
                this.chatId = SEAT_INDEX_2;
            } else if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_Index3))) {
                this.chatId = SEAT_INDEX_3;
            } else if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_Index4))) {
                this.chatId = SEAT_INDEX_4;
            } else if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_Index5))) {
                this.chatId = SEAT_INDEX_5;
            } else if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_Index6))) {
                this.chatId = SEAT_INDEX_6;
            } else if(TextUtils.equals(seatTag, this.getResources().getString(R.string.ChatSeatTag_Index7))) {
                this.chatId = SEAT_INDEX_7;
            }

        }
    }

    /**
     * Stores the lock state and draws the lock look right away when it is 1. Unlocking does not
     * redraw here; refreshSeat does that.
     */
    private void setSeatState(int seatState) {
        this.seatState = seatState;
        if(this.isLocked()) {
            this.showLockedSeat();
        }

    }

    /**
     * Shows the nick, or hides the view when there is no user or the nick is empty. ChatOwnerSeat
     * keeps whatever visibility its layout gives the nick view.
     */
    private void setUserNick(String nick) {
        if(this.nickView == null) {
            return;
        }
        if(this.userInfo == null) {
            this.nickView.setVisibility(View.GONE);
        } else {
            this.nickView.setText(nick);
            if(!(this instanceof ChatOwnerSeat)) {
                if(StringUtils.isEmpty(nick)) {
                    this.nickView.setVisibility(View.GONE);
                } else {
                    this.nickView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private boolean isLocked() {
        return this.seatState == 1;
    }

    /**
     * Locked look: lock icon as avatar, empty nick, no expression and no talking wave.
     */
    private void showLockedSeat() {
        this.showSeatEffect((EmojiInfo)null);
        if(this.nickView != null) {
            this.nickView.setText("");
        }

        if(this.avatarView != null) {
            this.avatarView.setImageResource(R.drawable.ic_chat_room_seat_lock);
        }

        if(this.expressionView != null) {
            this.expressionView.setVisibility(View.GONE);
        }

        if(this.talkingAnimView != null) {
            this.talkingAnimView.stopWave();
        }

    }

    private void refreshSeatState() {
        if(this.seatInfo != null) {
            this.setSeatState(this.seatInfo.eState);
        }

    }

    /**
     * Empty look: sit icon as avatar, empty nick, no expression and no talking wave.
     */
    private void showEmptySeat() {
        this.showSeatEffect((EmojiInfo)null);
        if(this.nickView != null) {
            this.nickView.setText("");
        }

        if(this.avatarView != null) {
            GlideImageLoader.loadResource(this.getContext(), R.drawable.ic_chat_room_seat_sit, this.avatarView);
        }

        if(this.expressionView != null) {
            this.expressionView.setVisibility(View.GONE);
        }

        if(this.talkingAnimView != null) {
            this.talkingAnimView.stopWave();
        }

        if(!(this instanceof ChatOwnerSeat) && this.nickView != null) {
            this.nickView.setText("");
        }

    }





    /**
     * Starts the occupant's talking wave around the avatar. The starting radius is 23.5 dp for
     * ChatOwnerSeat and 25 dp for other seats, converted to pixels.
     */
    private void updateTalkingAnim() {
        if (this.talkingAnimView != null && this.userInfo != null) {
            float maxRadius = this instanceof ChatOwnerSeat ? ResourceUtils.dp2px(getContext(), 23.5f) : ResourceUtils.dp2px(getContext(), 25);
            this.talkingAnimView.setInitRadius(maxRadius);
            this.talkingAnimView.setSeatLightWave(this.userInfo.seatLightWave);
            this.talkingAnimView.startWave();
        }
    }

    /**
     * Shows the occupant's seat background from MixPermissionHelper.getSeatBackgroundUrl. With no
     * URL the view is hidden and given a transparent drawable so an old image is not left behind.
     * Empty and locked seats hide it.
     */
    private void updateBackground() {
        if(this.backgroundView == null) {
            return;
        }

        if(!this.isSeatEmpty() && !this.isLocked()) {
            String url = MixPermissionHelper.getSeatBackgroundUrl(this.userInfo);
            if(StringUtils.isEmpty(url)) {
                this.backgroundView.setVisibility(View.GONE);
                this.backgroundView.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.color.transparent));
            } else {
                this.backgroundView.setVisibility(View.VISIBLE);
                GlideImageLoader.load(this.backgroundView.getContext(), this.backgroundView, url);
            }
        } else {
            this.backgroundView.setVisibility(View.GONE);
        }

        // On the owner seat the result above is overridden: the background is visible only while
        // roomInfo.bOwnerIn is true.
        if(this.chatId == SEAT_INDEX_MINE && this instanceof ChatOwnerSeat) {
            if(this.roomInfo != null && this.roomInfo.bOwnerIn) {
                this.backgroundView.setVisibility(View.VISIBLE);
            } else {
                this.backgroundView.setVisibility(View.GONE);
            }
        }

    }



    /**
     * Gives the host task view the occupant, or null on the owner seat while
     * RoomManager.isOwnerSeatShown() is false.
     */
    private void updateHostTask() {
        if(this.hostTaskView != null) {
            if(this.chatId == SEAT_INDEX_MINE && !RoomManager.isOwnerSeatShown()) {
                this.hostTaskView.setHostTask((RoomUserInfo)null);
            } else {
                this.hostTaskView.setHostTask(this.userInfo);
            }
        }
    }

    public long getCurrentSeatUserId() {
        return this.currentUid;
    }

    /**
     * Empty means no seat info, no user, or a uid below 1, so a placeholder user with uid 0 counts
     * as empty.
     */
    public boolean isSeatEmpty() {
        return this.seatInfo == null || this.userInfo == null || this.userInfo.lUid < 1L;
    }

    /**
     * Redraws from seatInfo, userInfo, micState and roomInfo. It sets the lock state first, then
     * draws either the user or the lock look, then the mic icon and role tag. Callers must set
     * these fields first, as setRoomInfo and resetSeat do.
     */
    protected void refreshSeat() {
        this.refreshSeatState();
        if(!this.isLocked()) {
            this.refreshUser();
        } else {
            this.showLockedSeat();
        }

        this.updateMicIcon();
        this.updateReceptionistTag();
    }

    /**
     * Runs the expression steps on the thread the handler was created on. It holds the view weakly
     * and drops messages once the view is gone. What values 1001 to 1004 map to play, stop, hide
     * and show result; for play and show result, arg1 carries a drawable resource id.
     */
    private static class SeatHandler extends Handler {
        private WeakReference<ChatSeatView> viewRef;

        public SeatHandler(ChatSeatView pid) {
            this.viewRef = new WeakReference(pid);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(this.viewRef.get() != null) {
                if(msg.what == 1002) {
                    ((ChatSeatView)this.viewRef.get()).stopSeatAnimation();
                } else if(msg.what == 1001) {
                    ((ChatSeatView)this.viewRef.get()).playSeatAnimation(msg.arg1);
                } else if(msg.what == 1003) {
                    ((ChatSeatView)this.viewRef.get()).hideExpression();
                } else if(msg.what == 1004) {
                    ((ChatSeatView)this.viewRef.get()).showSeatImageDelayed(msg.arg1);
                }

            }
        }
    }


    /**
     * Reports a sit request. Success shows a toast, any other code shows the ErrorMessages text
     * for that code, and errors use code -1. Nothing is shown once isDetached is true or the view
     * is gone.
     */
    private static class RoomSeatListener implements ResultListener<OnRoomSeatRsp> {
        private WeakReference<ChatSeatView> viewRef;

        public RoomSeatListener(ChatSeatView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void onError(Throwable throwable) {
            if(this.viewRef != null && this.viewRef.get() != null) {
                if(viewRef.get().isDetached) {
                    return;
                }

                ToastUtils.showText(ErrorMessages.getErrorMessage(-1));
            }

        }

        @Override
        public void onResult(OnRoomSeatRsp onRoomSeatRsp, boolean b) {
            if(onRoomSeatRsp == null) {
                return;
            }

            if(this.viewRef != null && this.viewRef.get() != null) {
                if(viewRef.get().isDetached) {
                    return;
                }

                if(HttpResponse.isOk(onRoomSeatRsp.eCode)) {
                    ToastUtils.show(R.string.succeed);
                } else {
                    ToastUtils.showText(ErrorMessages.getErrorMessage(onRoomSeatRsp.eCode));
                }
            }
        }
    }

    /**
     * Passes a successful member list to showRoomUserPicker. Any error shows the ErrorMessages
     * text for -1.
     */
    private static class RoomUsersListener implements ResultListener<GetRoomUsersRsp> {
        private WeakReference<ChatSeatView> viewRef;

        public RoomUsersListener(ChatSeatView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void onError(Throwable throwable) {
            ToastUtils.showText(ErrorMessages.getErrorMessage(-1));
        }

        @Override
        public void onResult(GetRoomUsersRsp getRoomUsersRsp, boolean b) {
            if(getRoomUsersRsp == null) {
                return;
            }

            if(this.viewRef != null && this.viewRef.get() != null && HttpResponse.isOk(getRoomUsersRsp.eCode)) {
                this.viewRef.get().showRoomUserPicker(getRoomUsersRsp);
            }

        }
    }



    /**
     * Draws avatar and nick for a real user, else the empty look. A user with uid 0 is drawn as
     * empty.
     */
    protected void refreshUser() {
        if(this.userInfo != null && this.userInfo.lUid != 0L) {
            this.setAvatar(this.userInfo.sAvatar);
            this.setUserNick(this.userInfo.sNickName);
        } else {
            this.showEmptySeat();
        }

    }

    /**
     * Shows the gift the occupant blocked their avatar with. Both views are hidden first, so a
     * stale gift disappears when the conditions fail. The gift is looked up by giftId through
     * GiftTypeChecker and shown only with a URL, and the count appears only above 1 (num 3 shows
     * x3). Both views must exist in the layout.
     */
    protected void updateBlockGift() {
        this.blockGiftView.setVisibility(GONE);
        this.blockNumView.setVisibility(GONE);
        // The owner seat shows a blocking gift only while RoomManager.isOwnerSeatShown() is true.
        if(!this.isSeatEmpty() && (this.chatId != SEAT_INDEX_MINE || RoomManager.isOwnerSeatShown()) && this.userInfo.blockUser != null && this.userInfo.blockUser.blockAvatar) {
            Gift gift = GiftTypeChecker.getGift((int)this.userInfo.blockUser.giftId);
            if(gift != null && !TextUtils.isEmpty(gift.getGUrl())) {
                this.blockGiftView.setVisibility(VISIBLE);
                GlideImageLoader.load(this.getContext(), this.blockGiftView, gift.getGUrl());
                if(this.userInfo.blockUser.num > 1) {
                    this.blockNumView.setVisibility(VISIBLE);
                    this.blockNumView.setText("x" + this.userInfo.blockUser.num);
                }
            }
        }

    }

    /**
     * Stores a gift animation target point for this seat in GiftSeatLocations, keyed by chatId.
     * Example: window position (100, 200), a 120x140 view and an 88x88 avatar give x = 100 + 60 -
     * (int)(88 / 2.2F) = 120 and y = 200 + 70 - 22 = 248. Before layout the sizes are 0 and the
     * point is the view's corner.
     */
    public void sendSeatPosition() {
        if(this.avatarView != null) {
            int[] location = new int[2];
            this.getLocationInWindow(location);
            location[0] = location[0] + this.getWidth() / 2 - (int)(this.avatarView.getWidth() / 2.2F);
            location[1] = location[1] + this.getHeight() / 2 - this.avatarView.getHeight() / 4;
            GiftSeatLocations.putSeatLocation(this.chatId, location);
        }

        AppLog.tag("chat.room.ChatSeatView").info("onWindowFocusChanged(%d)", new Object[]{Integer.valueOf(this.chatId)});
    }

    /**
     * Clears pending handler messages and view references before the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        this.releaseSeat();
        super.onDetachedFromWindow();
    }

    /**
     * Afterwards avatar, expression and mic updates return early because their views are null.
     * Removing all handler messages keeps queued expression steps from running.
     */
    void releaseSeat() {
        this.handler.removeCallbacksAndMessages((Object)null);
        this.avatarView = null;
        this.expressionView = null;
        this.micView = null;
        if(this.talkingAnimView != null) {
            this.talkingAnimView.stopWave();
        }

    }


    /**
     * Shows the mic icon when micState is 1. On the viewer's own seat it also shows while audio is
     * not connected or the current user is silent.
     */
    public void updateMicIcon() {
        boolean visible = this.micState == 1;
        if(this.currentUid == (long) UserSessionHelper.getUid() && (!AppState.audioConnected || AppState.currentUser.get().isSilent())) {
            visible = true;
        }

        AppLog.tag("chat.room.ChatSeatView").info("setMicState -- chatId:" + this.chatId + ", micState:" + this.micState + ", visible" + (visible?View.VISIBLE:View.GONE));
        if(this.micView != null) {
            this.micView.setVisibility(visible?View.VISIBLE:View.GONE);
        }

        // the comparison result is not used
        long current = this.currentUid;
        int diff;
        if(current < (long) UserSessionHelper.getUid()) {
            diff = -1;
        } else if(current == (long) UserSessionHelper.getUid()) {
            diff = 0;
        } else {
            diff = 1;
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Loads the avatar URL with ic_chatroom_seat_avatar as the fallback drawable.
     */
    protected void setAvatar(String url) {
        if(this.avatarView == null) {
            return;
        }

        GlideImageLoader.load(this.getContext(), this.avatarView, url, R.drawable.ic_chatroom_seat_avatar);
    }

    /**
     * Caps the avatar width at dp62 for guests and dp74 otherwise. bindViews starts every seat as
     * a guest.
     */
    public void setIsGuest(boolean isGuest) {
        if (avatarView == null) return;
        if (isGuest) {
            avatarView.setMaxWidth(Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.dp62));
        } else {
            avatarView.setMaxWidth(Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.dp74));
        }
    }

    /**
     * Main refresh entry. It caches the room and the viewer's roles, resolves the seat and
     * occupant, tracks occupant changes, then runs each update step. Null room info is ignored and
     * leaves the seat as drawn.
     */
    @Override
    public void setRoomInfo(RoomInfo roomInfo) {
        if(roomInfo == null) {
            return;
        }
        long oldUid = this.currentUid;
        AppLog.tag("chat.room.ChatSeatView").info("setRoomInfo roomInfo:" + roomInfo.lUid + ", chatId:" + this.chatId);
        // Must run first, because the seat lookups below read this.roomInfo and the menus read the
        // roles it sets.
        this.updateRoomInfo(roomInfo);
        // The owner seat is not looked up in the seat list. A seat record with id SEAT_INDEX_MINE
        // and zeros is built instead, and the room's owner info becomes the occupant.
        if(this.chatId == SEAT_INDEX_MINE && this instanceof ChatOwnerSeat) {
            this.seatInfo = new RoomSeatInfo(SEAT_INDEX_MINE, 0, 0, 0, 0);
            this.userInfo = roomInfo.tOwnerInfo;
        } else {
            this.seatInfo = RoomManager.getSeatInfo(this.roomInfo, this.chatId);
            this.userInfo = RoomManager.getSeatUser(this.roomInfo, this.chatId);
        }

        if(this.userInfo != null) {
            this.currentUid = this.userInfo.lUid;
        } else {
            this.currentUid = 0L;
        }

        // A new occupant clears isAttached so the follow prompt is offered again.
        if(oldUid != this.currentUid) {
            this.isAttached = false;
        }

        // The state fields are filled before refreshSeat, which reads them.
        this.updateMicState();
        this.updateSeatState();
        this.refreshSeat();
        this.updateBackground();
        this.applyRoomSeatEffect();
        this.updateHostTask();
        this.updateBlockGift();
        // Tapping the host task or like view opens the host task dialog. It does so only when the
        // occupant at click time has a host task with maxStar above 0 and the context is a
        // FragmentActivity. A new listener is set on every call.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ChatSeatView.this.userInfo != null && ChatSeatView.this.userInfo.hostTask != null && ChatSeatView.this.userInfo.hostTask.maxStar > 0 && ChatSeatView.this.getContext() instanceof FragmentActivity) {
                    EventTracker.report("Show_Host_task");
                    HostTaskDialog.Companion.show(((FragmentActivity) ChatSeatView.this.getContext()).getSupportFragmentManager(), ChatSeatView.this.userInfo);
                }

            }
        };
        if(this.hostTaskView != null) {
            this.hostTaskView.setOnClickListener(listener);
        }

        if(this.likeValueView != null) {
            this.likeValueView.setOnClickListener(listener);
        }

    }

    /** Back to an empty seat until the next room info. */
    public void resetSeat() {
        // Keeps roomInfo and the viewer's roles, so a later menu still follows the last room.
        // seatStateValue also keeps its old value.
        this.seatInfo = null;
        this.userInfo = null;
        this.currentUid = 0L;
        this.micState = 0;
        this.seatState = 0;
        this.refreshSeat();
    }

    /**
     * Clears isDetached so RoomSeatListener reports results again.
     */
    public void detachListen() {
        this.isDetached = false;
    }

    /**
     * Sets isDetached, which makes RoomSeatListener ignore results and errors.
     */
    public void attachListen() {
        this.isDetached = true;
    }

    /**
     * Reads chatId from the tag first, then finds the child views in the inflated layout. The
     * avatar view must exist, since its click listener is set without a null check; the nick
     * listener is set only when a nick view is present.
     */
    protected void bindViews() {
        this.parseSeatTag();
        this.avatarView = this.findViewById(R.id.chat_room_avatar);
        this.micView = this.findViewById(R.id.chat_room_mic);
        this.expressionView = this.findViewById(R.id.chat_room_expression);
        this.nickView = this.findViewById(R.id.chat_room_nick);
        this.talkingAnimView = this.findViewById(R.id.chat_room_talking_anim);
        this.receptionistTag = this.findViewById(R.id.text_receptionist);
        this.backgroundView = this.findViewById(R.id.chat_room_seat_background);
        this.likeValueView = this.findViewById(R.id.view_chatroom_seat_likevalue);
        this.hatView = this.findViewById(R.id.ic_room_seat_hat);
        this.hostTaskView = this.findViewById(R.id.htv_hosttask);
        this.blockGiftView = this.findViewById(R.id.ic_room_seat_block);
        this.blockNumView = this.findViewById(R.id.tv_room_seat_block_num);
        this.avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore taps within one second of the previous one
                long currentTime = SystemClock.elapsedRealtime();
                // Example: taps at 5000 ms and 5600 ms elapsed time; the second is dropped because
                // 600 < 1000, while a tap at 6100 ms goes through.
                if(currentTime - ChatSeatView.this.lastClickTime < 1000L) {
                    return;
                }

                ChatSeatView.this.lastClickTime = SystemClock.elapsedRealtime();
                ChatSeatView.this.onSeatClicked();
            }
        });
        // Every seat starts with the guest width cap.
        this.setIsGuest(true);
        if(this.nickView != null) {
            this.nickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatSeatView.this.onNickClicked();
                }
            });
        }

    }

    /**
     * True when the occupant is the viewer, false on an empty seat.
     */
    public boolean isOwnUser() {
        return this.userInfo != null && this.userInfo.lUid == (long)UserSessionHelper.getUid();
    }

    /**
     * True when the viewer owns the room, whichever seat this is.
     */
    protected boolean isRoomOwner() {
        return this.roomInfo != null && this.roomInfo.tOwnerInfo != null && this.roomInfo.tOwnerInfo.lUid == (long)UserSessionHelper.getUid();
    }

    /**
     * Result step of playEffectFrames. It stops the running frames, shows the result image and
     * hides it after RESULT_DURATION through message 1003.
     */
    private void showSeatImageDelayed(int expressionResource) {
        if(this.expressionView == null) {
            return;
        }

        if(this.expressionView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)this.expressionView.getDrawable()).stop();
        }

        this.expressionView.setImageResource(expressionResource);
        this.handler.sendEmptyMessageDelayed(1003, (long)EmojiConstants.RESULT_DURATION);
    }

    /**
     * First step of both effects. It shows the view and starts the drawable when it is a frame
     * animation. An OutOfMemoryError while loading the resource is caught, so the view is still
     * made visible.
     */
    private void playSeatAnimation(int expressionResource) {
        if (expressionView == null) return;

        try {
            expressionView.setImageResource(expressionResource);
        } catch (OutOfMemoryError e) {
            System.gc();
        }

        expressionView.setVisibility(View.VISIBLE);
        if (expressionView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) expressionView.getDrawable()).start();
        }
    }

    /**
     * Inflates getResId() into this view, which subclasses can override to use another layout,
     * then binds the children.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        RelativeLayout.inflate(context, this.getResId(), this);
        bindViews();
        AppLog.tag(TAG).d("init...");
    }

    /**
     * Shows the items in a list dialog. Any exception from the chosen action is logged instead of
     * propagating out of the click.
     */
    protected void showSeatMenuDialog(ItemsParams[] items) {
        DialogBuilder.items((FragmentActivity) getContext()).setItems(items, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, ItemsParams item, int position) {
                try{
                    onMenuItemClick(item);
                }catch (Exception e){
                    AppLog.tag(TAG).error(e, "seat menu");
                }
            }
        }).setNegativeButton(ResourceUtils.getString(R.string.cancel), (OnClickListener) null).show();
    }

    /**
     * Runs the action for a menu item id. Requests use AppState.roomId and this seat's chatId, and
     * the current user's uid is sent as operator. Most replies are only logged.
     */
    public void onMenuItemClick(ItemsParams item) {
        AppLog.tag(TAG).info("seat onclick: " + item.toString() +
                " roomid: " + AppState.roomId +
                " ; seatid: " + this.chatId);

        long roomid = AppState.roomId;

        switch (item.getId()) {
            // Fetches room members, and roomUsersListener turns a good reply into the user picker.
            // The HTTP code is copied into a GetRoomUsersRsp so the listener can check it with
            // HttpResponse.isOk.
            case 1:
                MaiMaiAgent.roomMembers(AppState.currentUser.get().lUid, roomid)
                        .subscribe(new HttpCallback<HttpResponse<GetRoomUsersRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<GetRoomUsersRsp> httpResponse) {
                                AppLog.tag("MaiMaiAgent").info("/room/members %s", httpResponse);
                                if (httpResponse.success) {
                                    GetRoomUsersRsp rsp = new GetRoomUsersRsp();
                                    rsp.eCode = httpResponse.code;
                                    rsp.vRoomUsers = httpResponse.data.vRoomUsers;

                                    if (roomUsersListener != null) {
                                        roomUsersListener.onResult(rsp, false);
                                    }
                                } else {
                                    if (roomUsersListener != null) {
                                        roomUsersListener.onError(null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                if (roomUsersListener != null) {
                                    roomUsersListener.onError(e);
                                }
                            }
                        });
                break;
            // Sets seat state 1, which isLocked reads as locked, and keeps the current mic state.
            case 2:
                MaiMaiAgent.roomSeatStateUpdate(AppState.currentUser.get().lUid, roomid, this.chatId, 1, this.micState, 0)
                        .subscribe(new HttpCallback<HttpResponse<SetRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatRsp> httpResponse) {

                                AppLog.tag("MaiMaiAgent").info("/room/seat/state/update %s", httpResponse);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                AppLog.tag("MaiMaiAgent")
                                        .error(e, "/room/seat/state/update");
                            }
                        });
                break;
            // Sets seat state 0 and keeps the current mic state.
            case 3:
                MaiMaiAgent.roomSeatStateUpdate(AppState.currentUser.get().lUid, roomid, this.chatId, 0, this.micState, 0)
                        .subscribe(new HttpCallback<HttpResponse<SetRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatRsp> httpResponse) {
                                AppLog.tag("MaiMaiAgent")
                                        .info("/room/seat/state/update %s", httpResponse);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                AppLog.tag("MaiMaiAgent")
                                        .error(e, "/room/seat/state/update");
                            }
                        });
                break;
            // Sends mic value 0 with the current lock state. On an occupied seat the occupant's
            // member mic is set to 0 as well.
            case 4:
                MaiMaiAgent.roomSeatStateUpdate(AppState.currentUser.get().lUid, roomid, this.chatId, this.seatStateValue, 0, 0)
                        .subscribe(new HttpCallback<HttpResponse<SetRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatRsp> httpResponse) {
                                AppLog.tag("MaiMaiAgent")
                                        .info("/room/seat/state/update %s", httpResponse);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                AppLog.tag("MaiMaiAgent")
                                        .error(e, "/room/seat/state/update");
                            }
                        });

                // Only an occupied seat has a user whose mic can be changed.
                if (!isSeatEmpty()) {
                    MaiMaiAgent.roomMemberMicUpdate(AppState.currentUser.get().lUid, roomid, this.currentUid, 0)
                            .subscribe(new HttpCallback<HttpResponse<SetRoomUserMICRsp>>() {
                                @Override
                                public void onSuccess(HttpResponse<SetRoomUserMICRsp> httpResponse) {
                                    AppLog.tag("MaiMaiAgent")
                                            .info("/room/member/mic/update %s", httpResponse);
                                }

                                @Override
                                public void onFailure(BaseException e) {
                                    AppLog.tag("MaiMaiAgent").error(e, "/room/member/mic/update");
                                }
                            });
                }

                break;
            // Same pair of requests with mic value 1.
            case 5:
                MaiMaiAgent.roomSeatStateUpdate(AppState.currentUser.get().lUid, roomid, this.chatId, seatStateValue, 1, 0)
                        .subscribe(new HttpCallback<HttpResponse<SetRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatRsp> httpResponse) {
                                AppLog.tag("MaiMaiAgent")
                                        .info("/room/seat/state/update %s", httpResponse);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                AppLog.tag("MaiMaiAgent")
                                        .error(e, "/room/seat/state/update");
                            }
                        });
                if (!isSeatEmpty()) {
                    MaiMaiAgent.roomMemberMicUpdate(AppState.currentUser.get().lUid, roomid, this.currentUid, 1)
                            .subscribe(new HttpCallback<HttpResponse<SetRoomUserMICRsp>>() {
                                @Override
                                public void onSuccess(HttpResponse<SetRoomUserMICRsp> httpResponse) {
                                    AppLog.tag("MaiMaiAgent")
                                            .info("/room/member/mic/update %s", httpResponse);
                                }

                                @Override
                                public void onFailure(BaseException e) {
                                    AppLog.tag("MaiMaiAgent").error(e, "/room/member/mic/update");
                                }
                            });
                }

                break;
            // Opens a personal page for the occupant, or on the owner seat for the owner from
            // RoomManager's room info. Nothing happens for uid 0.
            case 6:
                long uid = this.currentUid;
                if (this instanceof ChatOwnerSeat) {
                    uid = RoomManager.getRoomInfo().tOwnerInfo.lUid;
                }
                if (selfRef.get() != null && uid > 0L) {
                    AppRouter.goPersonalPage(selfRef.get().getContext(), uid);
                }
                break;
            // Updates gift state for the viewer, then posts a ShowUserEvent for the occupant or,
            // on the owner seat, for the room owner. With no user nothing is posted.
            case 7:
                RoomManagerHelper.updateGiftState(RoomManager.getRoomInfo(), UserSessionHelper.getUid());
                RoomUserInfo user = this.userInfo;
                if (this instanceof ChatOwnerSeat) user = RoomManager.getOwnerInfo();
                if (user != null) EventBusHelper.post(new GiftEvents.ShowUserEvent(user));

                break;
            case 8:
                // The current user is both operator and target, so this seats the viewer. Seats
                // are refreshed only on success; a failure is reported through roomSeatListener.
                MaiMaiAgent.roomSeatMemberUpdate(UserSessionHelper.getUid(), UserSessionHelper.getUid(), this.chatId, 1)
                        .subscribe(new HttpCallback<HttpResponse<OnRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<OnRoomSeatRsp> httpResponse) {
                                AppLog.tag("MaiMaiAgent")
                                        .info("/room/seat/member/update %s", httpResponse);
                                //通知刷新
                                SeatRefresher.refresh(true);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                AppLog.tag("MaiMaiAgent").error(e, "/room/seat/member/update");
                                if (roomSeatListener != null) {
                                    roomSeatListener.onError(e);
                                }
                            }
                        });
                break;
            // Removes the viewer from their seat.
            case 9:
                MixPermissionHelper.leaveSeat(AppState.currentUser.get().lUid);
                break;
            // Removes this seat's occupant.
            case 10:
                MixPermissionHelper.leaveSeat(this.currentUid);
                break;
            // Kicks the occupant. On failure the exception message is toasted only when
            // showServerMsg() returns false.
            case 11:
                MaiMaiAgent.roomMemberKick(AppState.currentUser.get().lUid, roomid, this.currentUid)
                        .subscribe(new HttpCallback<HttpResponse<KickRoomUsrRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<KickRoomUsrRsp> httpResponse) {
                                AppLog.tag("MaiMaiAgent")
                                        .info("/room/member/kick %s", httpResponse);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                AppLog.tag("MaiMaiAgent").error(e, "/room/member/kick %s");
                                if (!e.showServerMsg()) {
                                    ToastUtils.showText(e.getMessage());
                                }
                            }
                        });
                break;
            // Opens the report screen for the occupant with report type 2.
            case 12:
                ReportActivity.Companion.navToReport(getContext(), 2, this.currentUid);
                break;
            // Turns music on for this seat (value 1). The reply goes through the shared
            // OpenMusicListener, and a reply without success goes to its onError with null.
            case 13:
                MaiMaiAgent.roomSeatMusicUpdate(AppState.currentUser.get().lUid, roomid, this.chatId, 1)
                        .subscribe(new HttpCallback<HttpResponse<SetRoomSeatMusicRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatMusicRsp> httpResponse) {
                                AppLog.tag("MaiMaiAgent")
                                        .info("/room/seat/music/update _ERoomMusicOpen %s", httpResponse);
                                if (httpResponse.success) {
                                    SetRoomSeatMusicRsp rsp = new SetRoomSeatMusicRsp();
                                    rsp.eCode = httpResponse.code;

                                    getOpenSetRoomSeatMusicRspListener().onResult(rsp, false);
                                } else {
                                    getOpenSetRoomSeatMusicRspListener().onError(null);
                                }
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                getOpenSetRoomSeatMusicRspListener().onError(e);
                                AppLog.tag("MaiMaiAgent").info("/room/seat/music/update _ERoomMusicOpen error");
                            }
                        });
                break;
            // Turns music off (value 0), using the same pattern through CloseMusicListener.
            case 14:
                MaiMaiAgent.roomSeatMusicUpdate(AppState.currentUser.get().lUid, roomid, this.chatId, 0)
                        .subscribe(new HttpCallback<HttpResponse<SetRoomSeatMusicRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatMusicRsp> httpResponse) {
                                AppLog.tag("MaiMaiAgent")
                                        .info("/room/seat/music/update _ERoomMusicClose %s", httpResponse);
                                if (httpResponse.success) {
                                    SetRoomSeatMusicRsp rsp = new SetRoomSeatMusicRsp();
                                    rsp.eCode = httpResponse.code;

                                    getCloseSetRoomSeatMusicRspListener().onResult(rsp, false);
                                } else {
                                    getCloseSetRoomSeatMusicRspListener().onError(null);
                                }
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                AppLog.tag("MaiMaiAgent").info("/room/seat/music/update _ERoomMusicClose error");
                                getCloseSetRoomSeatMusicRspListener().onError(e);
                            }
                        });
                break;
            // Posts the occupant, which may be null, in a SeatUserEvent.
            case 15:
                EventBusHelper.post(new ChatRoomEvents.SeatUserEvent(this.userInfo));
                break;
            default:
                break;
        }
    }

    /**
     * Lists users who can be seated here. Kept entries have iSeatId -1, an ePMSN other than 0,
     * user info, and a uid other than the viewer's. An empty result toasts that no user is in the
     * room. Picking a row seats that user on chatId and dismisses the dialog right after sending,
     * before the reply arrives.
     */
    private void showRoomUserPicker(GetRoomUsersRsp rsp) {
        if(rsp != null && rsp.vRoomUsers != null && rsp.vRoomUsers.size() > 0) {
            final List users = new ArrayList();
            Iterator dialog = rsp.vRoomUsers.iterator();

            while(dialog.hasNext()) {
                RoomUsrListElem elem = (RoomUsrListElem)dialog.next();
                if(elem.iSeatId < 0 && elem.ePMSN != 0 && elem.tInfo != null && elem.tInfo.lUid != (long)UserSessionHelper.getUid() && elem.iSeatId == -1) {
                    users.add(elem);
                }
            }

            if(users.size() == 0) {
                ToastUtils.show(R.string.room_nouser_in_room);
                return;
            }

            final ChatRoomSitDialog dialog1 = ChatRoomSitDialog.newInstance();
            dialog1.setUsers(users);
            dialog1.setRoomId(AppState.roomId);
            dialog1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Checks the row index against the list before reading it.
                    if(users != null && users.size() != 0 && position < users.size()) {
                        RoomUserInfo info = ((RoomUsrListElem)users.get(position)).tInfo;
                        MaiMaiAgent.roomSeatMemberUpdate(AppState.currentUser.get().lUid, info.lUid, ChatSeatView.this.chatId, 1)
                                .subscribe(new HttpCallback<HttpResponse<OnRoomSeatRsp>>() {
                                    @Override
                                    public void onSuccess(HttpResponse<OnRoomSeatRsp> httpResponse) {
                                        AppLog.tag("MaiMaiAgent")
                                                .info("/room/seat/member/update %s", httpResponse);
                                        if (httpResponse.success) {
                                            ToastUtils.show(R.string.succeed);
                                        } else {
                                            ToastUtils.show(R.string.failed);
                                        }
                                    }

                                    @Override
                                    public void onFailure(BaseException e) {
                                        ToastUtils.show(R.string.failed);
                                    }
                                });
                        dialog1.dismiss();
                    }
                }
            });
            // Hosts the dialog on selfRef's context, which must be a FragmentActivity.
            dialog1.show(((FragmentActivity)ChatSeatView.this.selfRef.get().getContext()).getSupportFragmentManager(), "ChatRoomSitDialog");
        } else {
            ToastUtils.show(R.string.room_nouser_in_room);
        }
    }

    /**
     * Plays an emoji that ends on a result frame. The index is checked per type and shifted before
     * it selects from resultFrames: type 1 accepts up to 6 and uses index - 1, type 2 uses index +
     * 1 up to 8, type 3 accepts up to 1, type 4 up to 2, and type 0 plays nothing. Pending stop,
     * result and hide steps are cancelled, then the animation starts now and the result frame
     * follows after RESULT_DELAY.
     */
    public void playEffectFrames(EmojiInfo emojiInfo, int index) {
        int type = emojiInfo.type;
        if(type == 0) {
            return;
        }

        if(type == 1) {
            if(index > 6) {
                return;
            }

            // Example: type 1 with index 3 shows resultFrames[2].
            --index;
        } else if(type == 2) {
            // Example: index 4 becomes 5, while an incoming -2 becomes -1 and stops here.
            index++;
            if(index == -1) {
                return;
            }

            if(index > 8) {
                return;
            }
        } else if(type == 3) {
            if(index > 1) {
                return;
            }
        } else if(type == 4 && index > 2) {
            return;
        }

        this.handler.removeMessages(1002);
        this.handler.removeMessages(1004);
        this.handler.removeMessages(1003);
        Message msg = new Message();
        msg.what = MSG_PLAY_ANIM;
        msg.arg1 = emojiInfo.animRes;
        this.handler.sendMessage(msg);
        Message imageMsg = new Message();
        imageMsg.what = MSG_SHOW_RESULT;
        // arg1 holds a drawable resource id that showSeatImageDelayed later sets on the expression
        // view.
        imageMsg.arg1 = emojiInfo.resultFrames[index];
        this.handler.sendMessageDelayed(imageMsg, (long)EmojiConstants.RESULT_DELAY);
    }

    /**
     * Plays an emoji animation that has no result. It cancels pending steps, starts at once, and
     * stops after ANIM_DURATION, which clears and hides the view. A null emoji does nothing.
     */
    public void showSeatEffect(EmojiInfo emoji) {
        if(emoji == null) {
            return;
        }

        if(this.handler != null) {
            this.handler.removeMessages(1002);
            this.handler.removeMessages(1004);
            this.handler.removeMessages(1003);
            Message msgBeganAnimation = new Message();
            msgBeganAnimation.what = MSG_PLAY_ANIM;
            msgBeganAnimation.arg1 = emoji.animRes;
            this.handler.sendMessage(msgBeganAnimation);
            this.handler.sendEmptyMessageDelayed(MSG_STOP_ANIM, (long)EmojiConstants.ANIM_DURATION);
        }

    }

    /**
     * Caches the room and the viewer's admin and receptionist flags for it.
     */
    private void updateRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        this.isAdmin = RoomManagerHelper.isAdmin(roomInfo, UserSessionHelper.getUid());
        this.isReceptionist = RoomManagerHelper.isReceptionist(roomInfo, UserSessionHelper.getUid());
    }

    /**
     * Shows the occupant's like value and the hat. The hat appears only when the occupant's uid
     * equals currentRoleUid, which is also passed on as isMe. With the like feature off, no user
     * or no room, the view is hidden and reset to 0. On a hidden owner seat both views are hidden.
     */
    public void updateLikeView(long currentRoleUid) {
        if(this.likeValueView == null) {
            return;
        }

        if(this.chatId == SEAT_INDEX_MINE && !RoomManager.isOwnerSeatShown()) {
            this.likeValueView.setVisibility(GONE);
            if(this.hatView != null) {
                this.hatView.setVisibility(GONE);
            }

        } else {
            if(this.userInfo != null && this.roomInfo != null && this.roomInfo.likeFeatureEnabled) {
                this.likeValueView.setVisibility(VISIBLE);
                boolean isMe = this.userInfo.lUid == currentRoleUid;
                this.likeValueView.setLikeValue(this.userInfo.likeValue, isMe);
                if(this.hatView != null) {
                    this.hatView.setVisibility(isMe? VISIBLE:GONE);
                }

            } else {
                this.likeValueView.setVisibility(GONE);
                this.likeValueView.setLikeValue(0L, false);
                if(this.hatView != null) {
                    this.hatView.setVisibility(GONE);
                }

            }
        }
    }

    /**
     * Stores the flag that suppresses the follow prompt and redraws the nick. Any error from that
     * redraw is caught and ignored.
     */
    public void setAttached(boolean b){
        isAttached = b;
        if(userInfo != null) {
            try {
                setUserNick(userInfo.sNickName);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public int[] getViewLocation() {
        return new int[0];
    }

    /**
     * Each constructor creates the handler and the two listeners before initView, since drawing
     * and clicks use them.
     */
    public ChatSeatView(Context context) {
        super(context);
        this.handler = new SeatHandler(this);
        this.roomUsersListener = new RoomUsersListener(this);
        this.roomSeatListener = new RoomSeatListener(this);
        this.initView(context, (AttributeSet)null);
    }

    public ChatSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new SeatHandler(this);
        this.roomUsersListener = new RoomUsersListener(this);
        this.roomSeatListener = new RoomSeatListener(this);
        this.initView(context, attrs);
    }

    public ChatSeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.handler = new SeatHandler(this);
        this.roomUsersListener = new RoomUsersListener(this);
        this.roomSeatListener = new RoomSeatListener(this);
        this.initView(context, attrs);
    }

    /**
     * Layout inflated by initView; subclasses override it to use another layout.
     */
    public int getResId() {
        return R.layout.activity_chatroom_seat_item;
    }

    /**
     * Restarts the talking wave only for an occupied seat.
     */
    @Override
    public void refreshTalkingAnim() {
        if(this.talkingAnimView == null) {
            return;
        }

        if(!this.isSeatEmpty()) {
            this.updateTalkingAnim();
        }
    }


}
