package com.melnotia.maimai.module.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.OnGetRoomInfo;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeReq;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.utils.roomManager.RoomManager;

/** Opens the room screen for a room id; every way into a room goes through here. */
public final class ChatRoomNavigator {
    public static final String EXTRA_ROOM_ID = "roomId";
    /** The room game to open once the room is in (RoomMultiStyleFragment reads it). */
    public static final String EXTRA_ACTION_TYPE = "ActionType";

    private ChatRoomNavigator() {
    }

    public static void enterRoom(FragmentActivity activity, long roomId) {
        enterRoomWithAction(activity, roomId, null);
    }

    /** The extras (such as "ActionType") go into the room screen's intent. */
    public static void enterRoomWithAction(FragmentActivity activity, long roomId, Bundle extras) {
        Context context = activity != null ? activity : AppContext.get();
        Intent intent = new Intent(context, VoiceChatActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The user's page (the room's user card opens it). */
    public static void openUserPage(long uid) {
        AppRouter.goPersonalPage(AppContext.get(), uid);
    }

    /** The server let the user into the room: it becomes the current room. */
    public static void open(RoomInfo room) {
        RoomManager.enterRoom(room);
        EventBusHelper.post(new OnGetRoomInfo(room));
    }

    /**
     * Sets the current room's type and then its name (the room info dialog); the answer is posted
     * as editRoomDescEvent, with the refusal when either is refused. The type's picture (bgUrl) is
     * not sent: neither call takes one.
     */
    public static void updateRoomInfo(ChangeRoomTypeReq req, String name, String bgUrl) {
        MaiMaiAgent.roomTypeUpdate(req.lUid, req.lOwnerUid, req.eType).subscribe(new ResponseCallback<HttpResponse<?>>() {
            @Override
            public void onSuccess(HttpResponse<?> data) {
                RoomManager.getRoomInfo().eType = req.eType;
                MaiMaiAgent.updateRoomName(RoomManager.getRoomId(), name).subscribe(new ResponseCallback<HttpResponse<?>>() {
                    @Override
                    public void onSuccess(HttpResponse<?> data) {
                        RoomManager.getRoomInfo().sName = name;
                        EventBusHelper.post(new ChatRoomInterface.editRoomDescEvent());
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        EventBusHelper.post(new ChatRoomInterface.editRoomDescEvent(e));
                    }
                });
            }

            @Override
            public void onFailure(BaseException e) {
                EventBusHelper.post(new ChatRoomInterface.editRoomDescEvent(e));
            }
        });
    }
}
