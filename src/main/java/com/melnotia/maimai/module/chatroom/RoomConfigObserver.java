package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.room.RoomConfig;

/** Posts the room settings the server sent; the room's overlay takes them from the bus. */
public class RoomConfigObserver extends ResponseCallback<HttpResponse<RoomConfig>> {
    @Override
    public void onSuccess(HttpResponse<RoomConfig> response) {
        if (response.data != null) {
            EventBusHelper.post(response.data);
        }
    }
}
