/*
 * Singleton that drives the vote floating button and dialogs for one FragmentActivity. init stores
 * the activity, subscribes to VoteNotify events, attaches the float view and fetches the current
 * vote; clear reverses this. Requests from shouldFloatView and open share one CompositeDisposable
 * so clear can cancel them. Pushed events patch the cached voteInfo state and the button.
 */
package com.melnotia.maimai.vote

import android.app.Activity
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.notify.NotifyIds
import com.melnotia.maimai.notify.NotifyRegistry
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.floatingview.MagnetViewListener as FloatingMagnetListener
import com.melnotia.maimai.floatingview.FloatingMagnetView
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.vote.api.VoteApi
import com.melnotia.maimai.vote.bean.VoteInfo
import com.melnotia.maimai.vote.bean.VoteUser
import com.melnotia.maimai.vote.dialog.VoteCreateDialog
import com.melnotia.maimai.vote.dialog.VoteInfoDialog
import com.melnotia.maimai.vote.float_.VoteFloatView
import com.melnotia.maimai.vote.notify.VoteNotify
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoteManager private constructor() {

    private var compositeDisposable: CompositeDisposable? = null
    private var fragmentActivity: FragmentActivity? = null

    /**
     * 最新数据
     */
    var voteInfo: VoteInfo? = null

    /**
     * Tapping the button calls open, so it always refetches instead of reusing cached voteInfo.
     */
    fun init(activity: FragmentActivity?) {
        fragmentActivity = activity
        registerNotify()
        VoteFloatView.getInstance().attach()
        VoteFloatView.getInstance().setListener(object : FloatingMagnetListener{
            override fun onClick(view: FloatingMagnetView?) {
                open()
            }

            override fun onRemove(view: FloatingMagnetView?) {
            }

        })
        shouldFloatView()
    }

    /**
     * Unlike open, this never writes voteInfo and only shows the button; a failure is just
     * printed, and any state other than 2 leaves the button unchanged.
     */
    fun shouldFloatView() {
        val disposable = VoteApi.getVoteInfo(object : BaseObserver<Any>() {
            override fun onSuccess(result: Any?) {
                onVoteInfo(result as HttpResponse<VoteInfo>?)
            }

            override fun onFailure(e: BaseException?) {
                e?.printStackTrace()
            }

            private fun onVoteInfo(response: HttpResponse<VoteInfo>?) {
                val data = response?.data
                /**
                 * 投票进行中时显示悬浮按钮
                 */
                if (data != null && data.state == 2) {
                    VoteFloatView.getInstance().show(fragmentActivity)
                    updateRankFirst(data.rankList?.firstOrNull())
                }
            }

        })
        addObserver(disposable)
    }

    /**
     * 更新排名第一得票
     */
    private fun updateRankFirst(user: VoteUser?) {
        // The views are looked up in the float view on each call; with no float view the count
        // text is left untouched.
        val view = VoteFloatView.getInstance().getFloatView()

        val iv_vote_float_avatar = view?.findViewById<ImageView>(R.id.iv_vote_float_avatar)
        val tv_vote_float_num = view?.findViewById<TextView>(R.id.tv_vote_float_num)

        ImageLoader.load(
            view?.context, iv_vote_float_avatar, user?.avatar,
            R.drawable.ic_mine_avatar
        )
        // For example, num 12 shows "12", while a null user, such as one from an empty rank list,
        // clears the text.
        tv_vote_float_num?.text = user?.num?.toString() ?: ""
    }

    /**
     * Each call fetches fresh data and stores it in voteInfo before choosing a dialog; a failure
     * shows a toast only when the exception has a message.
     */
    fun open() {
        val disposable = VoteApi.getVoteInfo(object : BaseObserver<Any>() {
            override fun onSuccess(result: Any?) {
                onVoteInfo(result as HttpResponse<VoteInfo>?)
            }

            override fun onFailure(e: BaseException?) {
                if (!TextUtils.isEmpty(e?.message)) {
                    ToastUtils.show(e?.message)
                }
            }

            private fun onVoteInfo(response: HttpResponse<VoteInfo>?) {
                voteInfo = response?.data
                val state = voteInfo?.state
                // State 3 opens the create dialog for room members or the owner, and otherwise
                // shows the vote_is_over toast and hides the button; other states do nothing.
                if (state == 2) {
                    VoteInfoDialog.show(fragmentActivity?.supportFragmentManager)
                } else if (state == 3) {
                    if (RoomManager.isInRoom() || RoomManager.isRoomOwner()) {
                        VoteCreateDialog.show(fragmentActivity?.supportFragmentManager)
                    } else {
                        ToastUtils.show(R.string.vote_is_over)
                        VoteFloatView.getInstance().hide(fragmentActivity)
                    }
                }
            }
        })
        addObserver(disposable)
    }

    /**
     * Received on the main thread between init and clear. For example, state 1 or 2 shows the
     * button and updates the leader, and state 3 hides it; voteInfo is patched only if open
     * fetched it earlier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressNotify(voteNotify: VoteNotify) {
        voteInfo?.state=voteNotify.state
        if (voteNotify.state == 2 || voteNotify.state == 1) {
            VoteFloatView.getInstance().show(fragmentActivity)
            updateRankFirst(voteNotify.rankList?.firstOrNull())
        } else if (voteNotify.state == 3) {
            VoteFloatView.getInstance().hide(fragmentActivity)
        }
    }

    companion object {
        const val TAG = "VoteManager"
        private const val NOTIFY_Vote: Long = NotifyIds.VOTE

        /**
         * 单例对象
         */
        @get:JvmName("instance")
        val instance: VoteManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VoteManager()
        }

        /**
         * The getter's JVM rename leaves this signature free; both return the same lazy instance.
         */
        fun getInstance()= instance
    }

    private fun registerNotify() {
        NotifyRegistry.register(NOTIFY_Vote, VoteNotify::class.java)
        EventBusHelper.register(this)
    }

    /** Fetches the vote again (after one was created or ended) and shows its button. */
    fun refresh() = shouldFloatView()

    /**
     * The button is hidden before the activity is dropped, since hide is passed that activity.
     */
    fun clear(){
        VoteFloatView.getInstance().hide(fragmentActivity)
        EventBusHelper.unregister(this)
        disposeComposite()
        fragmentActivity=null
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it at once, so after clear a
        // new one is needed or later requests would be cancelled immediately.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }
}
