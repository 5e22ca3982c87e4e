package com.melnotia.maimai.singlechat.dialog

import androidx.fragment.app.FragmentManager
import com.melnotia.kito.singlechat.R
import com.melnotia.maimai.common.util.s
import com.melnotia.maimai.singlechat.bean.ChatUserInfo
import com.melnotia.maimai.ui.DialogBuilder

/** Tells of a call that was missed while logged out, with the caller's name. */
object RecallDialog {
    @JvmStatic
    fun show(fm: FragmentManager?, user: ChatUserInfo?) {
        if (fm == null || user == null) return
        val activity = fm.fragments.firstOrNull()?.activity ?: return
        DialogBuilder.create(activity)
                .setText(s(R.string.single_chat_recall, user.nickname))
                .setPositive(s(R.string.ok), null)
                .show()
    }
}
