/*
 * Shows a fan group's privileges in a four-column grid and its join types in a horizontal list,
 * both read from the RegimentInfo that createArguments puts in the fragment's arguments. Tapping a
 * join type opens a confirmation dialog, and its OK button calls joinRegiment with that type. On
 * success the page toasts and asks the hosting RegimentInfoActivity to fetch the group again. On a
 * failure with error code 11000 it also offers the recharge page.
 */
package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.activity.RegimentInfoActivity
import com.melnotia.maimai.regiment.adapter.JoinTypeAdapter
import com.melnotia.maimai.regiment.adapter.JoiningPrivilegeAdapter
import com.melnotia.maimai.regiment.api.RegimentRequests
import com.melnotia.maimai.regiment.bean.JoinTypeInfo
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.utils.ToastUtils2

/**
 * A host's group page for a user who has not joined: the privileges and the ways to join
 * (the page's twin of [DialogJoiningFragment]; the host header is the activity's).
 */
class ActivityJoiningFragment : BaseFragment() {

    companion object {
        private const val KEY_DATA = "KEY_DATA"

        /**
         * Stores info under KEY_DATA as a Serializable, and onCreate reads it back with the same
         * key. A null info leaves regimentInfo null, so every read below falls back through its
         * safe calls.
         */
        fun createArguments(info: RegimentInfo?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(KEY_DATA, info)
            return bundle
        }
    }

    private var regimentInfo: RegimentInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, so regimentInfo is set before onActivityCreated binds the lists and
        // before any click handler reads it.
        regimentInfo = arguments?.getSerializable(KEY_DATA) as RegimentInfo?
    }

    override fun getLayoutId() = R.layout.fragment_regiment_activity_joining

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val privilegeRcv = findViewById<RecyclerView>(R.id.rcv_privileges)
        privilegeRcv?.layoutManager = GridLayoutManager(context, 4)
        val privilegeAdapter = JoiningPrivilegeAdapter()
        privilegeAdapter.bindToRecyclerView(privilegeRcv)
        // The privileges come from the host info, while the join types come from the RegimentInfo
        // itself.
        privilegeAdapter.setNewInstance(regimentInfo?.fansGroupHostInfo?.privilegeList)

        val joinRcv = findViewById<RecyclerView>(R.id.rcv_join)
        joinRcv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val joinTypeAdapter = JoinTypeAdapter()
        joinTypeAdapter.bindToRecyclerView(joinRcv)
        joinTypeAdapter.setNewInstance(regimentInfo?.joinTypeInfos)
        // The tapped position is captured here, but the item at that position is fetched from the
        // adapter only when the dialog's OK is pressed.
        joinTypeAdapter.setOnItemClickListener { _, _, position ->
            PTPowerDialog.create(activity)
                    .setContent(ResourceUtils.getString(R.string.regiment_if_join, regimentInfo?.fansGroupHostInfo?.groupName.toString()))
                    .setCancelText(R.string.cancel)
                    .setSureButton(R.string.ok) { joinRegiment(joinTypeAdapter.getItem(position)) }
                    .showDialog()
        }
        // The tip shows the host info's needGold, or 10 when that chain yields null.
        findViewById<TextView>(R.id.tv_joining_tips)?.text = ResourceUtils.getString(R.string.regiment_joining_button_tips,
                "${regimentInfo?.fansGroupHostInfo?.needGold ?: 10}")
    }

    /**
     * Sends the join for the host uid in regimentInfo with the chosen type's joinType. A missing
     * uid or type is sent as 0.
     */
    private fun joinRegiment(data: JoinTypeInfo?) {
        showPregress()
        addObserver(RegimentRequests.joinRegiment(regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L, data?.joinType ?: 0)
                .subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {
                    override fun onSuccess(data: HttpResponse<Any>?) {
                        super.onSuccess(data)
                        // After the toast, the group info is fetched again only when the hosting
                        // activity is a RegimentInfoActivity. Under any other host nothing
                        // reloads.
                        ToastUtils2.show(R.string.succeed)
                        (activity as? RegimentInfoActivity)?.fetchRegimentInfo()
                    }

                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        e?.showServerMsg()
                        // The server message is shown for every failure. Only error code 11000
                        // adds the dialog that opens the recharge page.
                        if (e?.getmErrCode() == 11000) {
                            PTPowerDialog.create(activity)
                                    .setContent(R.string.not_enough_pay)
                                    .setCancelText(R.string.cancel)
                                    .setSureButton(R.string.recharge) { ProfileNavigator.openRecharge(activity) }
                                    .showDialog()
                        }
                    }

                    // Hides the progress that joinRegiment showed before sending.
                    override fun onFinish() {
                        super.onFinish()
                        dismissPregress()
                    }
                }))
    }
}
