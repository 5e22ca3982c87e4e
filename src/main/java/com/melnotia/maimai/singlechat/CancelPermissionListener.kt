/*
 * Click handler for the ignore button of the audio permission dialog; pressing it only logs.
 */
package com.melnotia.maimai.singlechat

import android.view.View
import com.melnotia.log.AppLog
import com.melnotia.maimai.singlechat.SingleChatManager.Companion.TAG

internal object CancelPermissionListener : View.OnClickListener {
    override fun onClick(view: View?) {
        AppLog.tag(TAG).log("click cancel permission")
    }
}
