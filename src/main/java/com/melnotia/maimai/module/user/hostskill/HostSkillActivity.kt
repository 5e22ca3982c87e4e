/*
 * Shows a user's host skills in a list and lets rows be deleted or new skills be added. The
 * activity is opened through start with a uid extra, which onCreate reads (0 if absent) and hands
 * to the adapter before fetchHostSkill loads the list for that uid. The add button is revealed
 * only when the signed-in user's lUid equals that uid, and closing the add dialog reloads the
 * list. Deleting asks for confirmation, calls the server with the item's skillId and removes the
 * row only on success, with a progress indicator shown until the call finishes.
 */
package com.melnotia.maimai.module.user.hostskill

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.HostSkill
import com.melnotia.maimai.utils.ToastUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 主播技能展示
 */
class HostSkillActivity : BaseActivity() {

    companion object {
        private const val KEY_UID = "uid"

        /**
         * A null context makes this a no-op; otherwise the uid travels as the KEY_UID extra that
         * onCreate reads back.
         */
        fun start(context: Context?, uid: Long) {
            if (context == null) return
            val intent = Intent(context, HostSkillActivity::class.java)
            intent.putExtra(KEY_UID, uid)
            LaunchHelper.start(context, intent, null)
        }
    }

    private var uid: Long = 0L
    /**
     * Each access runs findViewById again rather than keeping a reference to the view.
     */
    private val talent_recyclerView: RecyclerView? get() = findViewById(R.id.talent_recyclerView)
    private val btn_add: View? get() = findViewById(R.id.btn_add)

    /**
     * 技能列表
     */
    private var skillAdapter: HostSkillAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_hostskill
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uid = intent?.getLongExtra(KEY_UID, 0) ?: 0
        skillAdapter = HostSkillAdapter()
        skillAdapter?.setUid(uid)
        skillAdapter?.bindToRecyclerView(talent_recyclerView)
        btn_add?.setOnClickListener {
            // 添加
            AddSkillDialog.show(supportFragmentManager)?.apply {
                // The list is fetched again on every dismissal, whether or not a skill was
                // actually added.
                setOnDismissListener { _ ->
                    // 重新加载一下数据
                    fetchHostSkill()
                }
            }
        }

        skillAdapter?.addChildClickViewIds(R.id.btn_delete)
        skillAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = skillAdapter?.getItem(position)
            when (view.id) {
                R.id.btn_delete -> {
                    // 删除
                    PTPowerDialog.builder(this@HostSkillActivity)
                            .setContent(R.string.delete_or_not)
                            .setCancelText(R.string.cancel)
                            .setSureButton(R.string.sure) {
                                showProgress()
                                addObserver(MaiMaiAgent.delHostSkill(item?.skillId ?: 0).subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {
                                    override fun onSuccess(t: HttpResponse<Any>?) {
                                        super.onSuccess(t)
                                        ToastUtils.showToast(R.string.succeed)
                                        // Only the clicked position is removed locally; the list
                                        // is not fetched again after a delete.
                                        skillAdapter?.remove(position)
                                    }

                                    override fun onFailure(ex: BaseException?) {
                                        super.onFailure(ex)
                                        ex?.showServerMsg()
                                    }

                                    override fun onFinish() {
                                        super.onFinish()
                                        // Hides the progress indicator that was shown just before
                                        // the request was sent.
                                        dismissProgress()
                                    }

                                }))
                            }.showDialog()

                }
            }

        }
        fetchHostSkill()
    }

    /**
     * 加载主播技能列表
     */
    private fun fetchHostSkill() {

        addObserver(MaiMaiAgent.getHostSkill(uid).subscribeWith(object : ResponseCallback<HttpResponse<List<HostSkill>>>() {

            override fun onSuccess(t: HttpResponse<List<HostSkill>>?) {
                super.onSuccess(t)
                skillAdapter?.setNewInstance(t?.data?.toMutableList())
                val user = AppState.currentUser.get()
                // For example, a signed-in lUid of 42 viewing uid 42 shows the add button, while
                // uid 7 or no signed-in user hides it. The check runs only in onSuccess, so after
                // a failed load the button keeps whatever visibility it had.
                val show = user != null && user.lUid == uid
                btn_add?.isVisible = show
            }

            override fun onFinish() {
                super.onFinish()
                // A new empty-state view is inflated every time a load finishes, with no parent
                // passed to the inflater.
                skillAdapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_hostskill_empty, null))

            }

            override fun onFailure(ex: BaseException?) {
                super.onFailure(ex)
                ex?.showServerMsg()
            }

        }))
    }
}
