package com.melnotia.maimai.module.room;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;

/**
 * Sends the user's chat text to the current room. The server pushes it back to everyone in the
 * room (the sender too), and that push puts it into the chat.
 */
public final class RoomMessageSender {
    private static final RoomMessageSender INSTANCE = new RoomMessageSender();

    private RoomMessageSender() {
    }

    public static RoomMessageSender getInstance() {
        return INSTANCE;
    }

    /** An uploaded picture, sent as the chat's image message (type 8, its URL the content). */
    public void sendImage(String url) {
        sendText(url, 8);
    }

    /** type 0 is plain text. */
    public void sendText(String text, int type) {
        MaiMaiAgent.sendRoomChat(RoomManager.getRoomId(), text, type).subscribe(new BaseObserver<HttpResponse<Object>>() {
            @Override
            public void onFailure(BaseException e) {
                if (!e.showServerMsg()) {
                    ToastUtils.showText(e.getMessage());
                }
            }
        });
    }
}
