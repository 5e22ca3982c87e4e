/*
 * Shows a dialog about a user's regiment membership for the uid given to show. show puts the uid
 * in the arguments, onCreate reads it back, and onActivityCreated shows a progress indicator and
 * requests the regiment info for that uid. The response decides which child fragment fills
 * R.id.dialog_content_regiment. onFinish hides the progress indicator.
 */
package com.melnotia.maimai.regiment.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.api.RegimentRequests as RegimentApi
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.regiment.fragment.DialogJoinedFragment
import com.melnotia.maimai.regiment.fragment.DialogJoiningFragment

class RegimentDialog : BaseDialog() {
    override fun getLayoutId(): Int = R.layout.dialog_regiment

    /**
     * Stays 0 when the arguments lack KEY_UID, and that 0 is then sent in the request.
     */
    private var uid: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            if (arguments!!.containsKey(KEY_UID)) {
                uid = getLong(KEY_UID)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must come before the request so that onFinish has a progress indicator to dismiss.
        showProgress()

        fetchRegimentInfo()
    }

    fun fetchRegimentInfo() {
        addObserver(RegimentApi.getRegimentInfo(uid)
                .subscribeWith(object : ResponseCallback<HttpResponse<RegimentInfo>>() {

                    override fun onSuccess(response: HttpResponse<RegimentInfo>?) {
                        super.onSuccess(response)

                        val data = response?.data

                        // Only an explicit true counts as joined, so a null response, null data or
                        // null joined all fall to the joining page, which then gets null data.
                        if(data?.joined == true) {
                            //已经加入了组织
                            setFragment(DialogJoinedFragment::class.java, R.id.dialog_content_regiment, "DialogJoinedFragment", DialogJoinedFragment.getBundle(data))

                        }else {
                            //没有组织，显示申请加入页面
                            setFragment(DialogJoiningFragment::class.java, R.id.dialog_content_regiment, "DialogJoiningFragment", DialogJoiningFragment.getBundle(data))
                        }

                        // Runs after the child fragment has already been set. Only an explicit
                        // false closes the dialog; a null authHost keeps it open.
                        if(data?.authHost == false) {
                            //不是主人
                            dismissAllowingStateLoss()
                        }
                    }


                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)

                        e?.showServerMsg()
                    }

                    override fun onFinish() {
                        super.onFinish()

                        dismissProgress()
                    }
                }))
    }
    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        // With the MATCH_PARENT width and WRAP_CONTENT height below, this places a full-width
        // panel at the bottom of the screen.
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "RegimentDialog"
        private const val KEY_UID = "KEY_UID"

        /**
         * Returns early only when a visible RegimentDialog is already under TAG; one that exists
         * but is not visible does not stop a second dialog from being shown. A null manager is
         * passed on to showAllowingStateLoss unchanged.
         */
        fun show(supportFragmentManager: FragmentManager?, uid: Long) {
            val fragment = supportFragmentManager?.findFragmentByTag(TAG)
            if(fragment is RegimentDialog && fragment.isVisible) return
            val regimentDialog = RegimentDialog()
            val bundle = Bundle()
            bundle.putLong(KEY_UID, uid)
            regimentDialog.arguments = bundle
            regimentDialog.showAllowingStateLoss(supportFragmentManager, TAG)
        }
    }
}
