package com.melnotia.maimai.flowtask.bean

import com.melnotia.maimai.net.model.room.Reward
import java.io.Serializable

/** The rewards just claimed. */
class FlowTaskRewardData : Serializable {
    var rewardList: MutableList<FlowTaskReward>? = null
}

/** One claimed reward and the level it came from. */
class FlowTaskReward : Serializable {
    var taskPos: Int = 0
    var reward: Reward? = null
}

/** The task's levels, its description and the current level. */
class FlowTaskDetailData {
    var desc: String? = null
    var taskDetailList: List<FlowTaskDetail>? = null
    var currentPos: Int = 1
}

/** One level: its status, percent done, rewards, and the top senders once it is full. */
class FlowTaskDetail : Serializable {
    var status: Int = 0
    var percent: Int = 0
    var rewardList: List<Reward>? = null
    var rankingList: List<FlowRankUser>? = null
}

class FlowRankUser : Serializable {
    var avatar: String? = null
    var nick: String? = null
}
