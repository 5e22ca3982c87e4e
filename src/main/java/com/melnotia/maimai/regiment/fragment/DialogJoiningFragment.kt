/*
 * Shows a regiment (fan group) join panel built from a RegimentInfo passed in the arguments, and
 * sends the join request when the user confirms a join type. onCreate reads the argument into
 * regimentInfo. onActivityCreated then caches views, fills them from
 * regimentInfo.fansGroupHostInfo and wires the click handlers, in that order. Picking a join type
 * opens a confirm dialog whose sure button calls joinRegiment. A successful join asks a parent
 * RegimentDialog to reload, and failure code 11000 offers a recharge.
 */
package com.melnotia.maimai.regiment.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.activity.RegimentMemberActivity
import com.melnotia.maimai.regiment.adapter.JoinTypeAdapter
import com.melnotia.maimai.regiment.adapter.JoiningPrivilegeAdapter
import com.melnotia.maimai.regiment.bean.JoinTypeInfo
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.regiment.dialog.RegimentDialog
import com.melnotia.maimai.regiment.api.RegimentRequests as RegimentApi
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.utils.ToastUtils2

class DialogJoiningFragment : BaseFragment() {

    companion object {
        const val TAG = "DialogJoiningFragment"
        private const val KEY_DATA = "KEY_DATA"

        /**
         * The key is written even when info is null, so onCreate's containsKey check passes and
         * regimentInfo stays null. Every view then shows its fallback value.
         */
        fun getBundle(info: RegimentInfo?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(KEY_DATA, info)
            return bundle
        }
    }

    private var avatarIv: ImageView? = null
    private var nameTv: TextView? = null
    private var gapValueTv: TextView? = null
    private var scoreTv: TextView? = null
    private var rankTv: TextView? = null
    private var peopleTv: TextView? = null
    private var privilegeRcv: RecyclerView? = null
    private var joinBtnTips: TextView? = null
    private var regimentInfo: RegimentInfo? = null
    /**
     * Unlike the cached fields above, this getter runs findViewById on every read, so each use in
     * initData looks the view up again.
     */
    private val rcv_join: RecyclerView? get() = findViewById<RecyclerView>(R.id.rcv_join)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(KEY_DATA)) {
                // This is the only place regimentInfo is set. Without arguments or the key it
                // stays null, and initData and the click handlers use their fallbacks (0, 10,
                // empty lists).
                regimentInfo = it.getSerializable(KEY_DATA) as RegimentInfo?
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_regiment_dialog_joining

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run before initData, which writes into the view fields it fills. Reversing
        // them would leave every ?. call skipped and the panel blank.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        avatarIv = findViewById(R.id.iv_avatar) as ImageView?
        nameTv = findViewById(R.id.tv_name) as TextView?
        gapValueTv = findViewById(R.id.tv_gap_name) as TextView?
        scoreTv = findViewById(R.id.tv_num_score) as TextView?
        rankTv = findViewById(R.id.tv_num_rank) as TextView?
        peopleTv = findViewById(R.id.tv_num_people) as TextView?
        privilegeRcv = findViewById(R.id.rcv_privileges) as RecyclerView?
        joinBtnTips = findViewById(R.id.tv_joining_tips) as TextView?
    }

    private fun initData() {
        val activity = context
        ImageLoader2.load(activity, avatarIv, regimentInfo?.fansGroupHostInfo?.hostAvatar)
        nameTv?.text = regimentInfo?.fansGroupHostInfo?.groupName
        // A missing host info or gap value shows as 0 rather than an empty slot.
        val gapValue = regimentInfo?.fansGroupHostInfo?.gapValue ?: 0L
        // A null rank does not count as top 1, so it falls into the gap branch with a gap of 0.
        val isTop1 = regimentInfo?.fansGroupHostInfo?.groupRank == 1
        if (isTop1) {
            gapValueTv?.text = ResourceUtils.getString(R.string.current_rank_top1)
        } else {
            val tips = ResourceUtils.getString(R.string.regiment_gap_value, "$gapValue")
            // The gap is formatted into the string resource, then the same digits are coloured.
            // For example, with a gap of 250 the text "250" inside the built sentence gets the
            // colour.
            gapValueTv?.text = AmountFormatter.highlight(tips, gapValue.toString(), Color.parseColor("#BA71FA"))
        }
        // Missing host info shows 0 in these three views.
        scoreTv?.text = (regimentInfo?.fansGroupHostInfo?.groupIntimacyValue ?: 0).toString()
        rankTv?.text = (regimentInfo?.fansGroupHostInfo?.groupRank ?: 0).toString()
        peopleTv?.text = (regimentInfo?.fansGroupHostInfo?.groupFansNum ?: 0).toString()

        // The privilege list is laid out in four columns.
        val gridLayoutManager = GridLayoutManager(activity, 4)
        privilegeRcv?.layoutManager = gridLayoutManager
        val privilegeAdapter = JoiningPrivilegeAdapter()
        privilegeRcv?.adapter = privilegeAdapter
        val privilegeList = regimentInfo?.fansGroupHostInfo?.privilegeList
        // A null privilegeList is passed on unchanged to the adapter.
        privilegeAdapter.setNewInstance(privilegeList)

        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rcv_join?.run {
            this.layoutManager = linearLayoutManager
        }
        rcv_join?.run {
            this.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        }
        val joinTypeAdapter = JoinTypeAdapter()
        joinTypeAdapter.bindToRecyclerView(rcv_join)
        joinTypeAdapter.setNewInstance(regimentInfo?.joinTypeInfos)
        // The handler keeps the tapped position, but getItem(position) is only read when the sure
        // button is pressed, so it takes whatever item the adapter holds at that moment.
        joinTypeAdapter.setOnItemClickListener { _, _, position ->
            PTPowerDialog.create(this@DialogJoiningFragment.activity)
                    .setContent(ResourceUtils.getString(R.string.regiment_if_join, regimentInfo?.fansGroupHostInfo?.groupName.toString()))
                    .setCancelText(R.string.cancel)
                    .setSureButton(R.string.ok) {
                        joinRegiment(joinTypeAdapter.getItem(position))
                    }
                    .showDialog()
        }

        // If host info or needGold is missing, the tip shows 10.
        joinBtnTips?.text = ResourceUtils.getString(R.string.regiment_joining_button_tips, "${regimentInfo?.fansGroupHostInfo?.needGold ?: 10}")
    }

    private fun initListener() {
        (findViewById(R.id.layout_score) as View?)?.run {
            setOnClickListener {
                // The score and rank areas both open the same SCORE_RULE_URL.
                ProfileNavigator.openUrl(this@DialogJoiningFragment.context, "", UrlConfig.SCORE_RULE_URL)
            }
        }
        (findViewById(R.id.layout_rank) as View?)?.run {
            setOnClickListener {
                ProfileNavigator.openUrl(this@DialogJoiningFragment.context, "", UrlConfig.SCORE_RULE_URL)
            }
        }
        (findViewById(R.id.layout_people) as View?)?.run {
            setOnClickListener {
                // A missing host uid is passed as 0, with 0 as the third argument.
                val uid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L
                RegimentMemberActivity.startActivity(this@DialogJoiningFragment.context, uid, 0)
            }
        }
        (findViewById(R.id.iv_question) as View?)?.run {
            setOnClickListener {
                ProfileNavigator.openUrl(this@DialogJoiningFragment.context, "", UrlConfig.QUESTION_URL)
            }
        }
        (findViewById(R.id.btn_more) as View?)?.run {
            setOnClickListener {
                ProfileNavigator.openUrl(this@DialogJoiningFragment.context, "", UrlConfig.MORE_URL)
            }
        }
    }

    private fun joinRegiment(data: JoinTypeInfo?) {
        // The progress shown here is hidden again in onFinish.
        showPregress()
        // A missing host uid or join type is sent as 0. The subscription is handed to addObserver.
        addObserver(RegimentApi.joinRegiment(regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L, data?.joinType
                ?: 0)
                .subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {

                    override fun onSuccess(data: HttpResponse<Any>?) {
                        super.onSuccess(data)
                        // The parent is refreshed only when it is a RegimentDialog. Under any
                        // other parent the panel keeps its old data after joining.
                        ToastUtils2.show(R.string.succeed)
                        (parentFragment as? RegimentDialog)?.fetchRegimentInfo()
                    }

                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        // The server message is shown for every failure. Code 11000 only adds the
                        // recharge prompt on top of it.
                        e?.showServerMsg()
                        val errorCode = e?.getmErrCode()
                        // 11000: balance too low, offer a recharge
                        if (errorCode == 11000) {
                            PTPowerDialog.create(activity)
                                    .setContent(R.string.not_enough_pay)
                                    .setCancelText(R.string.cancel)
                                    .setSureButton(R.string.recharge) {
                                        // The recharge dialog and the navigation both use the
                                        // fragment's activity, read when the failure arrives.
                                        ProfileNavigator.openRecharge(activity)
                                    }
                                    .showDialog()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissPregress()
                    }
                }))
    }
}
