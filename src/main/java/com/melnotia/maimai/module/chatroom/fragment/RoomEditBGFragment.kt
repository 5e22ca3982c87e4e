/*
 * Provides a full-screen dialog for choosing and saving a room's cover image. Strings emitted by
 * the activity-scoped VoiceChatViewModel's showInputWithString stream are previewed in the image
 * view and kept in url. Confirming sends url with the current user's lUid to updateRoomCover. On
 * success it writes the cover into RoomManager's room info and dismisses the dialog. The stream
 * subscription exists only between onViewCreated and onDestroyView.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.AppContext as AppGlobals
import com.melnotia.maimai.module.chatroom.VoiceChatActivity
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import io.reactivex.disposables.Disposable

class RoomEditBGFragment : BaseDialog() {
    companion object {
        fun create(): RoomEditBGFragment {
            val dialog = RoomEditBGFragment()
            return dialog
        }
    }
    /**
     * The cache is keyed by view id and holds views from the current layout until clearViews runs
     * in onDestroyView.
     */
    val views = mutableMapOf<Int, View>()

    // Looks a view up in the dialog's layout once and keeps it for later lookups
    fun findCachedView(viewId:Int): View? {
        var found = views[viewId]
        if (found == null) {
            found = view?.findViewById(viewId)
            if (found != null){
                views[viewId] = found
            }
        }
        return found
    }

    fun clearViews(){
        views.clear()
    }


    fun useImmersionMode(): Boolean {
        return false
    }

    /**
     * Both dimensions are MATCH_PARENT, so the dialog fills the screen.
     */
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_bg
    }

    var viewModel: VoiceChatViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to the host activity, so this dialog shares one instance with
        // the activity and its other fragments. The unwrapped context must be a FragmentActivity,
        // or the cast throws.
        viewModel = ViewModelProviders.of(AppGlobals.unwrap(context) as FragmentActivity).get(VoiceChatViewModel::class.java)
    }


    /**
     * The value stays empty until the stream emits, and the OK button sends nothing while it is
     * empty.
     */
    var url: String = ""
    private var inputSubscription: Disposable? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ImageLoader2.loadBackground(context, view, ImageLoader2.fromResource(R.drawable.roomsetting_bg))

        (findCachedView(R.id.comm_live_back_btn) as FrameLayout).setOnClickListener {
            (this@RoomEditBGFragment).dismissAllowingStateLoss()
        }

        (findCachedView(R.id.image) as PowerImageView).setOnClickListener {
            (context as VoiceChatActivity).openRoomSetting()
        }

        // The Disposable is kept so onDestroyView can stop the stream. Each emission replaces both
        // the preview and the url that OK will save.
        inputSubscription = viewModel?.showInputWithString?.subscribe {
            ImageLoader2.load(context, findCachedView(R.id.image) as PowerImageView?, it)
            url = it
        }

        (findCachedView(R.id.ok) as PowerTextView).setOnClickListener {
            if (!TextUtils.isEmpty(url)) {
                addObserver(MaiMaiAgent.updateRoomCover(AppState.currentUser.get().lUid, url)
                    .subscribeWith(object : ResponseCallback<Any>() {
                        override fun onSuccess(data: Any?) {
                            // The result is cast without a check to the response type that onSaved
                            // expects.
                            onSaved(data as HttpResponse<RoomChatStatus>)
                        }

                        override fun onFailure(e: BaseException?) {
                            // A null exception throws here. A generic failure toast appears only
                            // when showServerMsg reports that no server message was shown.
                            val showServerError = (e?: throw NullPointerException()).showServerMsg()
                            if (!showServerError) {
                                ToastUtils2.show(R.string.failed)
                            }
                        }

                        private fun onSaved(response: HttpResponse<RoomChatStatus>?) {
                            ToastUtils2.show(R.string.succeed)
                            // This updates the cached room info so that later readers see the new
                            // cover. Nothing is written if getRoomInfo returns null.
                            RoomManager.getRoomInfo()?.sCoverUrl = url
                            this@RoomEditBGFragment.dismissAllowingStateLoss()
                        }
                    }))
            }
        }


        (findCachedView(R.id.cancel) as PowerTextView).setOnClickListener {
            this@RoomEditBGFragment.dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        // Disposing before the view is torn down keeps a late emission from loading into a
        // destroyed image view. Clearing the field lets the next onViewCreated subscribe afresh.
        inputSubscription?.dispose()
        inputSubscription = null
        super.onDestroyView()
        clearViews()
    }

}
