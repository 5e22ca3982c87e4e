package com.melnotia.maimai.flowtask.notify

/** Push 130003: the room's flow task progress moved (the manager fetches it again). */
class FlowTaskProgressNotify {
    var roomId: Long = 0
}
