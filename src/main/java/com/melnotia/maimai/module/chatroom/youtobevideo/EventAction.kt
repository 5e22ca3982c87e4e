package com.melnotia.maimai.module.chatroom.youtobevideo

/** Something done to the room's video (TV) mode, posted on the event bus. */
class EventAction(val action: Action) {
    enum class Action {
        /** The room left the TV type: its video closes. */
        CloseRoom
    }
}
