package com.melnotia.maimai.pk2

import android.view.View
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.pk.R
import com.melnotia.maimai.utils.ToastUtils2

/** The answer to leaving a PK seat: the seat's leave button goes; the box redraws from the status push. */
class LeaveSeatCallback(private val view: View) : ResponseCallback<HttpResponse<GameInfo>>() {
    override fun onSuccess(data: HttpResponse<GameInfo>?) {
        view.visibility = View.GONE
    }

    override fun onFailure(e: BaseException) {
        if (!e.showServerMsg()) {
            ToastUtils2.show(R.string.failed)
        }
    }
}
