package com.melnotia.maimai

import com.blankj.utilcode.util.ActivityUtils
import com.melnotia.maimai.module.chatroom.VoiceChatActivity

/** The app's run-time state that the one-to-one call reads. */
object AppConfig {
    /** Whether the room's screen is open (not only the room kept in the floating window). */
    @JvmStatic
    val IN_ROOM: Boolean
        get() = ActivityUtils.getActivityList().any { it is VoiceChatActivity }
}
