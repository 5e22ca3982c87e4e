/*
 * Answers a room-seat request. On success it asks PKManager to take the PK seat, using the box's
 * disposables, and refreshes the box's user list when the answer is 200; on failure it shows the
 * server's message.
 */
package com.melnotia.maimai.pk

import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp

/** Once the box's user has taken a room seat, takes the chosen PK seat. */
class RoomSeatObserver(private val box: PKingbox2Dialog) : ResponseCallback<HttpResponse<OnRoomSeatRsp>>() {

    override fun onSuccess(data: HttpResponse<OnRoomSeatRsp>?) {
        super.onSuccess(data)
        // acceptPk does not read its activity argument, so a null from the cast changes nothing.
        PKManager.getInstance().acceptPk(box.activity as? BaseActivity, box.disposeComposite) { code, _ ->
            if (code == 200) box.userAdapter?.notifyDataSetChanged()
        }
    }

    override fun onFailure(e: BaseException?) {
        super.onFailure(e)
        e?.showServerMsg()
    }
}
