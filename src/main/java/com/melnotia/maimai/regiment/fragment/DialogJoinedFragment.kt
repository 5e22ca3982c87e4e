/*
 * Shows a joined member's fan group status inside a parent dialog: the member's avatar, medal,
 * level, rank and progress toward the next level, a task list, and the host group's name and rank.
 * A RegimentInfo packed by getBundle is read back in onCreate. onActivityCreated then binds the
 * views, fills them from that object and wires the clicks, in that order, because initData and
 * initListener use the view fields that initView sets. Task buttons and the rank, rule and help
 * views go through companion helpers that open a profile, a room, a web page or the gift flow, and
 * task jumps then close the parent RegimentDialog.
 */
package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.GiftEvent
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.activity.RegimentMemberActivity
import com.melnotia.maimai.regiment.adapter.JoinedTaskAdapter
import com.melnotia.maimai.regiment.bean.FansGroupTask
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.regiment.dialog.RegimentDialog
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.FansMemberMedalView
import com.melnotia.maimai.ui.widget.RoundProgressView
import java.io.Serializable

class DialogJoinedFragment : BaseFragment() {

    /**
     * Stays null unless onCreate finds KEY_DATA in the arguments. Every read uses safe calls, so
     * missing data leaves views empty or at the defaults below.
     */
    private var regimentInfo: RegimentInfo? = null

    /**
     * View fields are null until initView runs. Each setter uses a safe call, so a view absent
     * from the layout is simply skipped.
     */
    private var myAvatarIv: ImageView? = null

    private var fansMedalView: FansMemberMedalView? = null

    private var myLeveTv: TextView? = null
    private var myRankTv: TextView? = null
    private var progressView: RoundProgressView? = null
    private var levelProgressTv: TextView? = null
    private var levelNextTv: TextView? = null

    private var taskRcv: RecyclerView? = null

    private var groupNameTv: TextView? = null
    private var hostAvatarIv: ImageView? = null
    private var groupRankTv: TextView? = null

    companion object {
        const val TAG = "DialogJoinedFragment"

        private const val KEY_DATA = "KEY_DATA"

        /**
         * Stores the info under KEY_DATA, which onCreate reads back. The cast means a non-null
         * info must be Serializable at runtime or this throws ClassCastException, and a null info
         * is stored as a null entry.
         */
        fun getBundle(regimentInfo: RegimentInfo?): Bundle {
            val args = Bundle()
            args.putSerializable(KEY_DATA, regimentInfo as Serializable?)
            return args
        }

        /**
         * Ignores taps on finished tasks and on any child view other than btn_action_go. jumpType
         * picks the target. A jumpType that matches no branch opens nothing but still reaches
         * dismissPage.
         */
        private fun handleTaskClick(taskAdapter: JoinedTaskAdapter, fragment: DialogJoinedFragment, adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
            val item = taskAdapter.getItem(i)
            if (item?.finish == true) {
                return
            }
            if (view.id == R.id.btn_action_go) {
                when (item?.jumpType) {
                    FansGroupTask.JUMP_TYPE_PROFILE -> {
                        // jumpValue must be numeric text for toLong, and a null jumpValue falls
                        // back to id 0.
                        ProfileNavigator.openProfile(fragment.context, item?.jumpValue?.toLong() ?: 0)
                    }
                    FansGroupTask.JUMP_TYPE_ROOM -> {
                        // Requires the fragment's context to be a FragmentActivity, or the cast
                        // throws.
                        ChatRoomNavigator.enterRoom(fragment.context as FragmentActivity, item?.jumpValue?.toLong()
                                ?: 0)
                    }
                    FansGroupTask.JUMP_TYPE_WEB -> {
                        ProfileNavigator.openWebPage(fragment.context, "", item?.jumpValue)
                    }
                    FansGroupTask.JUMP_TYPE_GIFT -> {
                        // A logged-in user gets a GiftEvent.RefreshEvent posted with the host's
                        // uid and avatar. Otherwise the host's room is entered with the host uid,
                        // or 0 when the host info is missing.
                        if (ProfileNavigator.isLoggedIn(fragment.activity)) {
                            val roomUserInfo = RoomUserInfo()
                            roomUserInfo.lUid = fragment.regimentInfo?.fansGroupHostInfo?.hostUid ?: 0
                            roomUserInfo.sAvatar = fragment.regimentInfo?.fansGroupHostInfo?.hostAvatar
                            EventBus.post(GiftEvent.RefreshEvent(roomUserInfo))
                        } else {
                            ChatRoomNavigator.enterRoom(fragment.activity, fragment.regimentInfo?.fansGroupHostInfo?.hostUid
                                    ?: 0)
                        }
                    }
                }

                // Runs after every branch of the when above, so any handled task tap closes the
                // dialog.
                fragment.dismissPage()
            }
        }

        private fun openMemberList(fragment: DialogJoinedFragment, view: View) {
            // Opens the member list for the host uid, which falls back to 0 when the host info is
            // absent.
            RegimentMemberActivity.startActivity(fragment.context, fragment.regimentInfo?.fansGroupHostInfo?.hostUid
                    ?: 0, 0)
        }

        private fun openRankRule(fragment: DialogJoinedFragment, view: View) {
            ProfileNavigator.openWebPage(fragment.context, "", UrlConfig.Web.RANK_RULE_URL)
        }

        private fun openQuestionHelp(fragment: DialogJoinedFragment, view: View) {
            ProfileNavigator.openWebPage(fragment.context, "", UrlConfig.Web.QUESTION_HELP_URL)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the info only when the key exists, so a fragment built without getBundle keeps
        // regimentInfo null.
        if (arguments?.containsKey(KEY_DATA) == true) {
            regimentInfo = arguments?.getSerializable(KEY_DATA) as RegimentInfo?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_regiment_dialog_joined
    }

    /**
     * The views are found here rather than in onCreate because findViewById needs the inflated
     * layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        myAvatarIv = findViewById(R.id.iv_my_avatar) as ImageView?
        fansMedalView = findViewById(R.id.view_fansmedal) as FansMemberMedalView?
        myLeveTv = findViewById(R.id.tv_my_level) as TextView?
        myRankTv = findViewById(R.id.tv_my_rank) as TextView?
        progressView = findViewById(R.id.view_progress) as RoundProgressView?
        levelProgressTv = findViewById(R.id.tv_level_progress) as TextView?
        levelNextTv = findViewById(R.id.tv_level_next) as TextView?
        taskRcv = findViewById(R.id.rcv_task) as RecyclerView?
        hostAvatarIv = findViewById(R.id.iv_host_avatar) as ImageView?
        groupNameTv = findViewById(R.id.tv_group_name) as TextView?
        groupRankTv = findViewById(R.id.tv_group_rank) as TextView?
    }


    private fun initData() {
        ImageLoader2.load(context, myAvatarIv, regimentInfo?.fansGroupUserInfo?.userAvatar)
        if (fansMedalView != null) {
            fansMedalView?.setData(regimentInfo?.fansGroupUserInfo?.fansGroupMemberMedal)
        }
        if (myLeveTv != null) {
            myLeveTv?.text = ResourceUtils.getString(R.string.regiment_level_, regimentInfo?.fansGroupUserInfo?.userLevel.toString())
        }
        if (myRankTv != null) {
            myRankTv?.text = ResourceUtils.getString(R.string.regiment_ranking_, regimentInfo?.fansGroupUserInfo?.userRank.toString())
        }
        // A member at full level gets a full ring and a bare level label, and the next-level label
        // is cleared since there is no next level.
        if (regimentInfo?.fansGroupUserInfo?.fullLevel == true) {
            progressView?.setProgress(100)
            if (levelProgressTv != null) {
                levelProgressTv?.text = "Lv.${regimentInfo?.fansGroupUserInfo?.userLevel}"
            }
            levelNextTv?.text = ""
        } else {
            // Progress is the percentage of intimacy against the next-level requirement. For
            // example, 30 of 120 gives 30/120*100 = 25. Missing values default to 0 and 100.
            val curExp = regimentInfo?.fansGroupUserInfo?.userIntimacyValue ?: 0L
            val nextExp = regimentInfo?.fansGroupUserInfo?.nextLevelNeedValue ?: 100L
            val progress = (curExp.toFloat() / nextExp) * 100
            progressView?.setProgress(progress.toInt())
            if (levelProgressTv != null) {
                levelProgressTv?.text = "Lv.${regimentInfo?.fansGroupUserInfo?.userLevel}(${curExp}/${nextExp})"
            }
            if (levelNextTv != null) {
                levelNextTv?.text = "Lv.${regimentInfo?.fansGroupUserInfo?.nextLevel}"
            }
        }

        // The adapter is attached before its data is set. Registering btn_action_go as a child
        // click id is what lets the listener below fire for that button.
        val adapter = JoinedTaskAdapter()
        taskRcv?.adapter = adapter
        adapter.setNewInstance(regimentInfo?.fansGroupUserInfo?.taskList)
        adapter.addChildClickViewIds(R.id.btn_action_go)
        adapter.setOnItemChildClickListener { baseAdapter, view, i ->
            handleTaskClick(adapter, this, baseAdapter, view, i)
        }

        ImageLoader2.load(context, hostAvatarIv, regimentInfo?.fansGroupHostInfo?.hostAvatar)
        if (groupNameTv != null) {
            groupNameTv?.text = regimentInfo?.fansGroupHostInfo?.groupName
        }
        if (groupRankTv != null) {
            groupRankTv?.text = ResourceUtils.getString(R.string.regiment_ranking_, regimentInfo?.fansGroupHostInfo?.groupRank.toString())
        }
    }

    /**
     * Only closes a parent that is a RegimentDialog, so the fragment does nothing when hosted
     * elsewhere. State loss is allowed so it can run after state was saved.
     */
    private fun dismissPage() {
        val parent = parentFragment
        if (parent is RegimentDialog) {
            parent.dismissAllowingStateLoss()
        }
    }

    /**
     * The rank text opens the member list, the host rank layout opens the rank rules page, and the
     * question icon opens the help page.
     */
    private fun initListener() {
        myRankTv?.setOnClickListener {
            openMemberList(this, it)
        }
        (findViewById(R.id.layout_host_rank) as View?)?.setOnClickListener {
            openRankRule(this, it)
        }
        (findViewById(R.id.iv_question) as View?)?.setOnClickListener {
            openQuestionHelp(this, it)
        }
    }
}
