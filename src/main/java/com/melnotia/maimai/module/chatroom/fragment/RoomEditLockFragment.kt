/*
 * Shows a full-screen dialog where the user types a four-digit code into four boxes and, on
 * confirm, asks the server to lock the current room with that code. Each box's text watcher copies
 * its text into a matching field and moves focus to the next box, so the fields hold the latest
 * entries when confirm is pressed. onOkClick joins the four fields, validates them and sends the
 * lock request. The response handler then updates the shared room state, notifies the chat view
 * model and closes the dialog. The view model must already be set in onCreate before a success can
 * push to it.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.NumberUtils
import com.melnotia.maimai.utils.ToastUtils2

class RoomEditLockFragment : BaseDialog() {
    // One digit of the four-digit room code per input box
    var input0 = ""
    var input1 = ""
    var input2 = ""
    var input3 = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_lock
    }

    var viewModel: VoiceChatViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is taken from the hosting activity rather than this dialog, so anything
        // else using that activity's VoiceChatViewModel receives the lockRoom event.
        viewModel = ViewModelProviders.of(AppContext.getActivity(context) as FragmentActivity).get(
            VoiceChatViewModel::class.java
        )
    }

    var url = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ImageLoader2.setBackground(
            context, view, ImageLoader2.getDrawable(
                R.drawable.roomsetting_bg
            )
        )
        requireView().findViewById<FrameLayout>(R.id.comm_live_back_btn).setOnClickListener { v: View? ->
            onBackClick(
                this,
                v
            )
        }
        requireView().findViewById<PowerTextView>(R.id.ok).setOnClickListener { v: View? ->
            onNoopClick(
                v
            )
        }
        // Focus starts on the first box so typing begins with the first digit.
        requireView().findViewById<EditText>(R.id.pw0).requestFocus()
        requireView().findViewById<EditText>(R.id.pw0).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // This runs on any change, including a deletion, and always moves focus onward. The
            // field stores the whole text of the box, not a single character.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                input0 = s.toString()
                requireView().findViewById<EditText>(R.id.pw1).requestFocus()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        requireView().findViewById<EditText>(R.id.pw1).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                input1 = s.toString()
                requireView().findViewById<EditText>(R.id.pw2).requestFocus()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        requireView().findViewById<EditText>(R.id.pw2).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                input2 = s.toString()
                requireView().findViewById<EditText>(R.id.pw3).requestFocus()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        requireView().findViewById<EditText>(R.id.pw3).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The last box has no following box, so it only records its text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                input3 = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Confirm runs the validation and network request in onOkClick.
        requireView().findViewById<PowerTextView>(R.id.ok).setOnClickListener { v: View? ->
            onOkClick(
                this,
                v
            )
        }
    }

    private fun onBackClick(
        fragment: RoomEditLockFragment, v: View?
    ) {
        fragment.dismissAllowingStateLoss()
    }

    private fun onOkClick(
        fragment: RoomEditLockFragment, v: View?
    ) {
        // Joins the fields in box order. For example, boxes holding 1, 2, empty and 4 give "124",
        // whose length of 3 fails the next check and shows the prompt.
        val input = fragment.input0 + fragment.input1 + fragment.input2 + fragment.input3
        if (TextUtils.isEmpty(input) || input.length != 4) {
            ToastUtils2.show(R.string.room_please_enter_code)
            return
        }
        // The checks run in order and each returns early, so only the first failing rule shows a
        // toast.
        if (input == "0000") {
            ToastUtils2.show(R.string.room_canot_enter_0000)
            return
        }
        if (!NumberUtils.isNumeric(input)) {
            ToastUtils2.show(R.string.room_please_enter_numberic_code)
            return
        }
        // Integer.valueOf drops leading zeros, so the code "0123" is sent as the number 123.
        addObserver(
            MaiMaiAgent.roomLockUpdate(
                AppState.currentUser.get().lUid,
                AppState.roomId, Integer.valueOf(input)
            )
                .subscribeWith(object :
                    ResponseCallback<HttpResponse<SwitchRoomLockRsp?>?>() {
                    public override fun onSuccess(d: HttpResponse<SwitchRoomLockRsp?>?) {
                        handleResponse(d)
                    }

                    override fun onFailure(e: BaseException?) {
                        // The generic failure toast appears only when showServerMsg returns false.
                        if (!e!!.showServerMsg()) {
                            ToastUtils2.show(R.string.room_lock_failed)
                        }
                    }

                    fun handleResponse(rsp: HttpResponse<SwitchRoomLockRsp?>?) {
                        if (rsp!!.success) {
                            ToastUtils2.show(R.string.room_lock_succeed)
                            // The shared room info is marked locked before the event is emitted,
                            // so listeners reacting to lockRoom already see bLocked set to true.
                            AppState.currentRoomInfo.bLocked = true
                            fragment.viewModel?.lockRoom?.onNext(true)
                        } else {
                            ToastUtils2.show(R.string.room_lock_failed)
                        }
                        // The dialog closes after both an accepted and a rejected response. A
                        // transport failure in onFailure leaves it open, so the user can try
                        // again.
                        fragment.dismissAllowingStateLoss()
                    }
                }))

    }

    private fun onNoopClick(v: View?) {
    }

    fun useImmersionMode(): Boolean {
        return false
    }

    /**
     * Match-parent width and height make the dialog cover the whole window.
     */
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns a new dialog with no arguments; all of its state comes from AppState and the
         * activity's view model.
         */
        fun create(): RoomEditLockFragment {
            return RoomEditLockFragment()
        }
    }
}
