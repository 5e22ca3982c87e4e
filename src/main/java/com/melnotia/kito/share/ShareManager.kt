package com.melnotia.kito.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.melnotia.my_common_plugin.share.ShareContentType

/**
 * Hands a share to the system share sheet, where the user picks the app (Facebook, WhatsApp ...).
 * The sheet reports no outcome: success means the share was handed over.
 */
object ShareManager {

    fun share(activity: Activity?, info: ShareInfo, callback: ShareCallback) {
        if (activity == null) {
            callback.onError(IllegalStateException("no activity to share from"))
            return
        }
        val text = listOf(info.title, info.content, info.url).filter { !it.isNullOrEmpty() }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND)
            .setType(ShareContentType.TEXT)
            .putExtra(Intent.EXTRA_SUBJECT, info.title)
            .putExtra(Intent.EXTRA_TEXT, text)
        try {
            activity.startActivity(Intent.createChooser(send, info.title))
            callback.onSuccess()
        } catch (e: ActivityNotFoundException) {
            callback.onError(e)
        }
    }
}
