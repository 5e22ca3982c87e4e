/*
 * Shows a joined fan group member's own standing (avatar, medal, level, rank, intimacy progress
 * toward the next level) and a task list, all read from one RegimentInfo passed in the fragment
 * arguments. getBundle stores that info under KEY_DATA, onCreate reads it back, and
 * onActivityCreated then fills the views and wires the listeners. Task buttons route by jump type
 * to a profile, a chat room, a web page or the host's room. Quitting asks for confirmation, sends
 * the exit request, and on success asks a hosting RegimentInfoActivity to fetch the group state
 * again.
 */
package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.activity.RegimentInfoActivity
import com.melnotia.maimai.regiment.activity.RegimentMemberActivity
import com.melnotia.maimai.regiment.adapter.JoinedTaskAdapter
import com.melnotia.maimai.regiment.api.RegimentRequests as RegimentApi
import com.melnotia.maimai.regiment.bean.FansGroupTask
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.FansMemberMedalView
import com.melnotia.maimai.ui.widget.RoundProgressView
import com.melnotia.maimai.utils.ToastUtils2

/**
 * 活动 -> 已加入团的用户：等级、进度与任务
 */
class ActivityJoinedFragment : BaseFragment() {

    /**
     * Stays null when the arguments lack KEY_DATA; every view then falls back to defaults, and
     * hostUid falls back to 0.
     */
    private var regimentInfo: RegimentInfo? = null

    private var myAvatarIv: ImageView? = null
    private var fansMedalView: FansMemberMedalView? = null
    private var myLeveTv: TextView? = null
    private var myRankTv: TextView? = null


    private var progressView: RoundProgressView? = null
    private var levelProgressTv: TextView? = null
    private var levelNextTv: TextView? = null

    private var taskRcv: RecyclerView? = null

    companion object {
        const val TAG = "ActivityJoinedFragment"
        private const val KEY_DATA = "KEY_DATA"
        /**
         * A null regimentInfo still writes the key, so onCreate's containsKey check passes and the
         * field simply stays null.
         */
        fun getBundle(regimentInfo: RegimentInfo?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(ActivityJoinedFragment.KEY_DATA, regimentInfo)
            return bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            if (containsKey(ActivityJoinedFragment.KEY_DATA)) {
                // Cast to the nullable type so a stored null is read back without throwing.
                regimentInfo = getSerializable(ActivityJoinedFragment.KEY_DATA) as RegimentInfo?
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_regiment_activity_joined
    }

    /**
     * Order matters: initView must find the views before initData and initListener touch them,
     * since those calls use the nullable fields and would silently do nothing on nulls.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()

    }

    private fun initView() {
        myAvatarIv = findViewById(R.id.iv_my_avatar)
        fansMedalView = findViewById(R.id.view_fansmedal)
        myLeveTv = findViewById(R.id.tv_my_level)
        myRankTv = findViewById(R.id.tv_my_rank)

        progressView = findViewById(R.id.view_progress)
        levelProgressTv = findViewById(R.id.tv_level_progress)
        levelNextTv = findViewById(R.id.tv_level_next)
        taskRcv = findViewById(R.id.rcv_task)
    }

    private fun initData() {
        val avatarInfo = regimentInfo?.fansGroupUserInfo
        ImageLoader2.loadImage(context, myAvatarIv, avatarInfo?.userAvatar)

        fansMedalView?.setData(avatarInfo?.fansGroupMemberMedal)

        // toString on a missing level or rank yields the literal text "null" in the label rather
        // than failing.
        myLeveTv?.text = ResourceUtils.getString(R.string.regiment_level_, avatarInfo?.userLevel.toString())
        myRankTv?.text = ResourceUtils.getString(R.string.regiment_ranking_, avatarInfo?.userRank.toString())

        // progress bar
        if (avatarInfo?.fullLevel == true) {
            // A full-level member gets a full ring, the bare level label and an empty next-level
            // label.
            progressView?.setProgress(100)

            levelProgressTv?.text = "Lv.${avatarInfo.userLevel}"
            levelNextTv?.text = ""

        } else {
            // Missing values default to 0 out of 100, which shows 0%.
            val currentVal = avatarInfo?.userIntimacyValue ?: 0L
            val maxVal = avatarInfo?.nextLevelNeedValue ?: 100L
            // Float division before scaling, e.g. intimacy 30 of 120 gives 30 / 120 * 100 = 25;
            // integer division would give 0 for any value below the maximum.
            progressView?.setProgress((currentVal.toFloat() / maxVal * 100).toInt())
            // level progress text
            levelProgressTv?.text = "Lv.${avatarInfo?.userLevel}" + "(${currentVal}/${maxVal})"
            levelNextTv?.text = "Lv.${avatarInfo?.nextLevel}"

        }

        // rcv
        val adapter = JoinedTaskAdapter()
        // The adapter is created and bound on each initData call; taskList may be null when no
        // user info is present.
        adapter.bindToRecyclerView(taskRcv)
        adapter.setNewInstance(avatarInfo?.taskList)

        // The child click listener below only fires for view ids registered here, so only the go
        // button reacts.
        adapter.addChildClickViewIds(R.id.btn_action_go)
        adapter.setOnItemChildClickListener { _adapter, view, position ->
            val task = adapter.getItem(position)
            // Finished tasks ignore clicks.
            if (task?.finish == true) {
                // 已完成，不可点击
                return@setOnItemChildClickListener
            }
            if (view.id == R.id.btn_action_go) {
                if (task != null) {
                    val jumpType = task.jumpType
                    val value = task.jumpValue

                    // 跳转个人主页
                    if (jumpType == FansGroupTask.JUMP_TYPE_PROFILE) {
                        // jumpValue holds the user id as a string; a missing value opens id 0.
                        ProfileNavigator.openProfile(getContext(), value?.toLong() ?: 0L)
                        return@setOnItemChildClickListener
                    }

                    // 房间
                    if (jumpType == FansGroupTask.JUMP_TYPE_ROOM) {
                        // jumpValue is the room id, again defaulting to 0 when absent.
                        ChatRoomNavigator.enterRoom(
                            getContext() as FragmentActivity,
                            value?.toLong() ?: 0L
                        )
                        return@setOnItemChildClickListener
                    }

                    // 外链 web
                    if (jumpType == FansGroupTask.JUMP_TYPE_WEB) {
                        // jumpValue is passed unchanged as the web address.
                        ProfileNavigator.openWeb(getContext(), "", value)
                        return@setOnItemChildClickListener
                    }

                    // 礼物 -> 团长的房间
                    if (jumpType == FansGroupTask.JUMP_TYPE_GIFT) {
                        // Gift tasks ignore jumpValue and always go to the group host's room;
                        // being the last branch it needs no return, and unmatched jump types do
                        // nothing.
                        val hostUid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L
                        ChatRoomNavigator.enterRoom(activity, hostUid)
                    }
                }

            }
        }
    }

    private fun initListener() {
        myRankTv?.setOnClickListener {
            val hostUid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L
            // The rank label opens the member list for this group's host.
            RegimentMemberActivity.startActivity(context, hostUid, 0)
        }

        // 排行
        findViewById<View>(R.id.layout_host_rank)?.setOnClickListener {
            ProfileNavigator.openWeb(getContext(), "", UrlConfig.HOST_RANK_URL)
        }

        // 问号
        findViewById<View>(R.id.iv_question)?.setOnClickListener {
            ProfileNavigator.openWeb(getContext(), "", UrlConfig.REGIMENT_HELP_URL)
        }

        // 退出
        findViewById<View>(R.id.btn_quit)?.setOnClickListener {
            // The prompt names the group; only pressing the confirm button starts the quit
            // request, and cancel just closes the dialog.
            PTPowerDialog.create(activity).setContent(
                ResourceUtils.getString(R.string.regiment_if_quit, regimentInfo?.fansGroupHostInfo?.groupName.toString())
            )
                .setCancelText(R.string.cancel)
                .setSureButton(R.string.ok) {
                    // 退出回调
                    quitRegiment()
                }.showDialog()
        }

    }

    private fun quitRegiment() {
        // Progress is shown before the request and hidden in onFinish, which covers both the
        // success and the failure path.
        showPregress()

        val hostUid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L
        // The exit request is keyed by the host uid, so a missing host sends 0; the subscription
        // is handed to addObserver.
        addObserver(RegimentApi.exitRegiment(hostUid).subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {


            override fun onSuccess(response: HttpResponse<Any>?) {
                super.onSuccess(response)

                ToastUtils2.show(R.string.succeed)

                // 重新拉去团的状态
                if (activity is RegimentInfoActivity) {
                    (activity as RegimentInfoActivity).fetchRegimentInfo()
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                // On failure the server's own message is shown to the user.
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                dismissPregress()
            }
        }))
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
