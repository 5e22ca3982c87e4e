/*
 * A full-screen dialog that renames the current voice chat room. It fills the name field from
 * RoomManager's room info, moves the cursor to the end, opens the keyboard and updates a length
 * counter on every edit. Tapping done sends the field's text for AppState.roomId through
 * MaiMaiAgent. On success it stores the name in the room info, pushes it through the
 * activity-scoped VoiceChatViewModel's editRoomName and closes the dialog. The view model is
 * fetched in onCreate, which runs before onViewCreated can use it.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.KeyboardUtils
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.AppContext as AppGlobals
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.NumberUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import java.util.Locale

class RoomEditNameFragment : BaseDialog() {

    companion object {

        fun create(): RoomEditNameFragment {
            return RoomEditNameFragment()
        }

    }

    /**
     * Shared with the host activity, so other screens observing the same VoiceChatViewModel
     * receive the new name; it stays null until onCreate runs.
     */
    var viewModel: VoiceChatViewModel? = null

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_name
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    fun useImmersionMode(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taking the view model from the resolved host activity, rather than from this dialog,
        // makes it the same instance the room screen holds; the cast fails if that activity is not
        // a FragmentActivity.
        val activity = AppGlobals.getActivity(context) as FragmentActivity
        this.viewModel = ViewModelProviders.of(activity).get(VoiceChatViewModel::class.java)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        ImageLoader2.setBackground(context, view, ImageLoader2.getDrawable(R.drawable.roomsetting_bg))
        // Back hides the keyboard before dismissing; the state-loss variant lets the dismiss go
        // through even after the activity has saved its state.
        requireView().findViewById<FrameLayout>(R.id.comm_live_back_btn).setOnClickListener {
            KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.nameedit))
            this.dismissAllowingStateLoss()
        }
        requireView().findViewById<EditText>(R.id.nameedit).setText(RoomManager.getRoomInfo().sName)
        // Puts the cursor after the last character, e.g. a prefilled "Room" places it at index 4.
        requireView().findViewById<EditText>(R.id.nameedit).setSelection(requireView().findViewById<EditText>(R.id.nameedit).text.toString().length)
        KeyboardUtils.showSoftInput(requireView().findViewById<EditText>(R.id.nameedit))
        requireView().findViewById<EditText>(R.id.nameedit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Recomputes the counter on each keystroke against a maximum of 20.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateTextNoticeMaxEmsTitle(20)
            }
        })
        requireView().findViewById<TextView>(R.id.edit_name_done).setOnClickListener {
            // The name is read when done is tapped; addObserver registers the request's
            // subscription with BaseDialog.
            addObserver(MaiMaiAgent.updateRoomName(AppState.roomId, requireView().findViewById<EditText>(R.id.nameedit).text.toString())
                .subscribeWith(object : ResponseCallback<HttpResponse<RoomChatStatus>>() {
                    override fun onSuccess(response: HttpResponse<RoomChatStatus>?) {
                        // Local room info changes only after the server accepts the name, so a
                        // failed request leaves the cached name untouched.
                        RoomManager.getRoomInfo().sName = requireView().findViewById<EditText>(R.id.nameedit).text.toString()
                        viewModel?.editRoomName?.onNext(requireView().findViewById<EditText>(R.id.nameedit).text.toString())
                        KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.nameedit))
                        dismissAllowingStateLoss()

                    }

                    // If the exception shows the server's own message, no extra toast appears;
                    // otherwise a generic failure toast is shown.
                    override fun onFailure(e: BaseException?) {
                        if (!e?.showServerMsg()!!)
                            ToastUtils2.show(R.string.failed)
                    }
                }))
        }
        // Sets the counter once at startup, e.g. a prefilled "Room" shows "4/20" before any
        // typing.
        updateTextNoticeMaxEmsTitle(20)

    }


    // Shows the current name length against the allowed maximum
    private fun updateTextNoticeMaxEmsTitle(maxEms: Int) {
        var editName = requireView().findViewById<EditText>(R.id.nameedit).text.toString()
        if (NumberUtils.isEmpty(editName)) {
            editName = ""
        }
        // Locale.ENGLISH keeps the digits in ASCII form whatever the device locale is.
        requireView().findViewById<TextView>(R.id.edit_limit)
            .setText(String.format(Locale.ENGLISH, "%d/%d", editName.length, maxEms))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
