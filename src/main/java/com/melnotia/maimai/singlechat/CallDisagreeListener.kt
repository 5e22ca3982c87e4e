/*
 * Click handler for the cancel button of the call confirmation dialog built in call(); pressing it
 * only logs.
 */
package com.melnotia.maimai.singlechat

import android.view.View
import com.melnotia.log.AppLog
import com.melnotia.maimai.singlechat.SingleChatManager.Companion.TAG

internal object CallDisagreeListener : View.OnClickListener {
    override fun onClick(view: View?) {
        AppLog.tag(TAG).log("disagree the call")
    }
}
