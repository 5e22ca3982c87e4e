package com.melnotia.maimai.module.chatroom;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.EditRoomDescReq;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import java.util.Collections;
import java.util.List;

/** Room actions shared by the seats and the chat: following, leaving a seat, a seat's picture. */
public final class MixPermissionHelper {
    private static final String TAG = "MixPermissionHelper";

    private MixPermissionHelper() {
    }

    /** Follows (or unfollows) the user; the outcome is posted as RoomInterface.EditRelaListResponse. */
    public static void followUser(long uid, boolean follow) {
        List<Long> users = Collections.singletonList(uid);
        List<Long> none = Collections.emptyList();
        MaiMaiAgent.userRelationUpdate(UserSessionHelper.getUid(), ERelaType.ERelaAttention.value(),
                follow ? users : none, follow ? none : users).subscribe(rsp -> {
            if (rsp.success) {
                EventBusHelper.post(new RoomInterface.EditRelaListResponse(uid, follow));
            } else {
                ToastUtils.showText(ErrorMessages.getErrorMessage(rsp.code));
            }
        }, e -> Logger.tag(TAG).error(e, "follow"));
    }

    /** Takes the user off the seat (the user's own, or another's by the owner); the room is told by a push. */
    public static void leaveSeat(long uid) {
        MaiMaiAgent.roomSeatMemberUpdate(UserSessionHelper.getUid(), uid, -1, 0).subscribe(rsp -> {
            if (!HttpResponse.isOk(rsp.code)) {
                ToastUtils.showText(ErrorMessages.getErrorMessage(rsp.code));
            }
        }, e -> Logger.tag(TAG).error(e, "leave seat"));
    }

    /** Sends an edit of the room's info; kind 3 is its description (content). The room is told by a push. */
    public static void editRoomDesc(EditRoomDescReq req, int kind) {
        MaiMaiAgent.roomInfoUpdate(req.tId.lUid, null, null, kind == 3 ? req.content : null, null, req.lRoomId, null).subscribe(rsp -> {
            if (HttpResponse.isOk(rsp.code)) {
                EventBusHelper.post(new ChatRoomInterface.editRoomDescEvent());
            } else {
                ToastUtils.showText(ErrorMessages.getErrorMessage(rsp.code));
            }
        }, e -> Logger.tag(TAG).error(e, "edit room info"));
    }

    /** The picture behind the user's seat: the avatar frame the user wears. */
    public static String getSeatBackgroundUrl(RoomUserInfo user) {
        return user == null || user.head == null ? null : user.head.url;
    }

    /** Why the user may not play music into the room. */
    public static void showPermissionTip(EPermissionPlayMix permission, FragmentActivity activity) {
        ToastUtils.show(permission == EPermissionPlayMix.EPermission_Play_Mix_NoSeat
                ? R.string.room_take_the_mic_first : R.string.permission_denied);
    }

    /** A seat is free for the user to take. */
    public static boolean canTakeMic() {
        return RoomManager.getEmptySeatIndex() >= 0;
    }
}
