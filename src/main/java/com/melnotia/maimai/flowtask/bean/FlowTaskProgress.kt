package com.melnotia.maimai.flowtask.bean

/** The room's task now: status 0 none, 1 a level reached and its reward to claim, 2 running; level taskPos (1-3), percent of it, seconds the reward waits. */
class FlowTaskProgress {
    var status: Int = 0
    var taskPos: Int = 0
    var percent: Int = 0
    var leaveTime: Long = 0
}
