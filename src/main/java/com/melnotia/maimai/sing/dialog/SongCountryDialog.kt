/*
 * Shows a bottom dialog for picking songs, with SongCountryFragment in its container and entry
 * points to song search, an add-song page and music upload. The companion show does not stack a
 * second visible copy under the same tag. While open, the dialog listens for ChangeRoomTypeNotify
 * on the main thread and closes itself when the room type is anything other than 20.
 */
package com.melnotia.maimai.sing.dialog

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.activity.SongSearchActivity
import com.melnotia.maimai.sing.activity.UploadMusicActivity
import com.melnotia.maimai.sing.fragment.SongCountryFragment
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 选择歌曲窗口.
 */
class SongCountryDialog : BaseDialog() {


    private var noSongTv: TextView? = null

    override fun getLayoutId(): Int = R.layout.sing_dialog_search

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun isTransparent(): Boolean = true

    override fun bindMessages(): Boolean = true

    override fun canceledOnTouchOutside(): Boolean = true

    /**
     * -1 is the MATCH_PARENT value, so the dialog spans the screen width.
     */
    override fun getWidth(): Int {
        return -1
    }

    /**
     * Leaves 220 dp plus the status bar above the dialog. With a 2400 px screen, 220 dp at 660 px
     * and an 80 px status bar, the height is 1660 px.
     */
    override fun getHeight(): Int {
        return ScreenUtils.getScreenHeight(context) -
                ResourceUtils.dpToPx(220.0f) -
                StatusBarUtils.getStatusBarHeight(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first because it assigns noSongTv, and without it the add-song
        // listener below would be skipped on a null field.
        initView()
        findViewById<View>(R.id.layout_search_song)?.setOnClickListener { onSearchSongClick(it) }
        noSongTv?.setOnClickListener { onAddSongClick(it) }
        view?.findViewById<ImageView>(R.id.btn_upload)?.setOnClickListener { onUploadClick(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onSearchSongClick(it: View) {
        SongSearchActivity.start(context)
    }

    private fun onAddSongClick(it: View) {
        ProfileNavigator.show(activity, ResourceUtils.getString(R.string.i_want_add_song))
    }

    private fun onUploadClick(it: View) {
        UploadMusicActivity.start(activity as Context?)
    }

    private fun initView() {

        noSongTv = findViewById(R.id.tv_search_song_no)
        val spannableString = noSongTv?.paint
        // Underlines the no-song prompt, which opens the add-song page when tapped.
        spannableString?.flags = Paint.UNDERLINE_TEXT_FLAG
        setFragment(SongCountryFragment::class.java, R.id.fragment_sing_dialog_country,"SongCountryFragment" )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify){
        // The state-loss variant lets this dismissal go through even after the host's state has
        // been saved.
        if(changeRoomTypeNotify.eType!=20) dismissAllowingStateLoss()
    }

    companion object {

        private const val TAG = "SongCountryDialog"

        fun show(manager: FragmentManager?) {
            val fragment = manager?.findFragmentByTag("SongCountryDialog")
            // Only a visible instance under this tag blocks a new one, so a hidden or missing one
            // lets a fresh dialog be shown.
            if (fragment is SongCountryDialog && fragment.isVisible) {
                return
            }
            SongCountryDialog().showAllowingStateLoss(manager, "SongCountryDialog")
        }
    }

}
