/*
 * Shows a bottom sheet listing the tracks of a jukebox queue, where each row can be moved to the
 * top or, after confirmation, deleted. The dialog registers with SingManager once its views and
 * adapter exist, so each onUpdate refills the adapter and the title count; it unregisters in
 * onDestroyView. The search-button flag travels in the fragment arguments, is read in
 * onViewCreated and must be set before initListener applies it to the button's visibility. Any
 * room-type notification whose eType is not 20 closes the dialog.
 */
package com.melnotia.maimai.sing.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.sing.api.SingApi
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.adapter.ListSongAdapter
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SongTrack
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SongListDialog : BaseDialog(), SingManager.SingListener {

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var listAdapter: ListSongAdapter? = null
    private var showSearchBtn = false

    companion object {
        private const val TAG = "RoomSongListDialog"

        private const val showSearchBtnKey = "showSearchBtn"

        /**
         * Returns early only when a SongListDialog under TAG is already visible; otherwise a new
         * instance carrying the flag is shown under the same tag.
         */
        fun show(manager: FragmentManager?, showSearchBtn: Boolean) {
            val dialog = manager?.findFragmentByTag(TAG)
            if (dialog is SongListDialog && dialog.isVisible) {
                return
            }
            val songListDialog = SongListDialog()
            val bundle = Bundle()
            bundle.putBoolean(showSearchBtnKey, showSearchBtn)
            songListDialog.arguments = bundle
            songListDialog.showAllowingStateLoss(manager, TAG)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.sing_dialog_list
    }

    override fun bindMessages(): Boolean = true

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        // Height is the screen height minus 220dp and the status bar, e.g. 2000px screen, 660px
        // for 220dp at density 3 and a 75px status bar gives 1265px.
        return ScreenUtils.getScreenHeight(context) - ResourceUtils.dp2px(220f) - StatusBarUtils.getStatusBarHeight(context)
    }

    override fun isTransparent(): Boolean = true

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Bottom gravity together with the bottom-show animation makes the window slide up from
        // the screen's lower edge.
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            // When the key is missing, showSearchBtn keeps its default false and the button stays
            // hidden.
            if (containsKey(showSearchBtnKey)) {
                showSearchBtn = getBoolean(showSearchBtnKey)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: the adapter binds to recyclerView and updateData writes titleView, so
        // views come first, and the listeners attach to the adapter, so it must exist before
        // initListener.
        bindViews()
        initAdapter()
        initListener()
    }

    private fun bindViews() {
        titleView = findViewById(R.id.tv_song_list_title)
        recyclerView = findViewById(R.id.rcv_dialog_list)
    }

    private fun initAdapter() {
        listAdapter = ListSongAdapter()
        listAdapter?.bindToRecyclerView(recyclerView)
        // Starts from an empty list with the title showing a count of "0" until SingManager pushes
        // a Jukebox.
        updateData(null)
        listAdapter?.setEmptyView(LayoutInflater
            .from(mActivity)
            .inflate(R.layout.sing_layout_empty, null))
    }

    private fun updateData(box: Jukebox?) {
        listAdapter?.setNewInstance(box?.tracks)
        // A null box or null tracks yields a count of 0; three tracks format list_x with "3".
        titleView?.text = ResourceUtils.getString(R.string.list_x, (box?.tracks?.size
            ?: 0).toString())
    }

    private fun initListener() {
        // From here on onUpdate may redraw the list, until onDestroyView removes this listener.
        SingManager.getInstance().addListener(this)
        listAdapter?.addChildClickViewIds(
            R.id.iv_item_song_top,
            R.id.iv_item_song_delete
        )
        listAdapter?.setOnItemChildClickListener { _, view, position ->
            val track: SongTrack? = listAdapter?.getItem(position)
            when (view.id) {
                R.id.iv_item_song_delete -> {
                    // Deletion waits for the confirm button; moving to the top below is sent at
                    // once.
                    PTPowerDialog.create(activity)
                        .setContent(R.string.song_if_delete)
                        .setCancelText(R.string.cancel)
                        .setSureButton(
                            R.string.ok
                        ) {
                            addObserver(
                                SingApi.deleteSong(track?.trackId ?: 0L)
                                    .subscribeWith(SingNetListener()))
                        }
                        .showDialog()
                }
                R.id.iv_item_song_top -> {
                    addObserver(
                        SingApi.setTop(track?.trackId ?: 0L)
                            .subscribeWith(SingNetListener()))
                }
            }
        }
        findViewById<View>(R.id.btn_sing_select)?.run {
            visibility = if (showSearchBtn) View.VISIBLE else View.GONE
            setOnClickListener {
                // The fragment manager comes from SingManager's current activity rather than from
                // this dialog, which is being dismissed.
                dismissAllowingStateLoss()
                val activity = SingManager.getInstance().currentActivity
                SongCountryDialog.show(activity?.supportFragmentManager)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(notify: ChangeRoomTypeNotify) {
        // Delivered on the main thread, so dismissing here touches the UI directly.
        if (notify.eType != 20) {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SingManager.getInstance().removeListener(this)
    }

    override fun onUpdate(nodes: Jukebox?) {
        updateData(nodes)
    }

    override fun onTimeout() {
    }
}
