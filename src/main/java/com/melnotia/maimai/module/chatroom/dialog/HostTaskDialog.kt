/*
 * Bottom-anchored dialog that shows a room user's avatar and nickname above a web page built for
 * that user's uid. show() puts the user into the arguments, and onCreate reads it back.
 * loadHostTask then fills the header and puts a PTWebViewFragment into the content container. That
 * fragment, held in webViewFragment, loads its URL on its first progress callback and closes the
 * dialog on back press. Dismissing the dialog also removes the fragment.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.WebViewCallback

class HostTaskDialog : BaseDialog() {

    /**
     * Filled only in onCreate from the arguments; stays null when the KEY_USER entry is missing.
     */
    private var userInfo: RoomUserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null && bundle.containsKey(KEY_USER)) {
            userInfo = bundle.getSerializable(KEY_USER) as RoomUserInfo?
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the view hierarchy exists, so the avatar, name and container views can be
        // found.
        loadHostTask()
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getHeight(): Int {
        // Half the screen height plus dp2px of 35; for a 1920-high screen where dp2px returns 105,
        // the dialog is 960 + 105 = 1065 tall.
        return ScreenUtils.getScreenHeight(this.context) / 2 + ResourceUtils.dp2px(this.context, 35f)
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_hosttask
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun isTransparent(): Boolean {
        return true
    }

    private fun loadHostTask() {
        ImageLoader2.load(this.context,
                findViewById(R.id.iv_hosttask_avatar) as ImageView?,
                userInfo?.sAvatar, R.drawable.ic_mine_avatar)
        val tvName = findViewById(R.id.tv_hosttask_name) as TextView?
        tvName?.text = userInfo?.sNickName
        // The uid goes into the hostTaskUrl format as text; with a null userInfo the safe call
        // yields null and the argument becomes the string "null".
        val url = String.format(UrlConfig.WebUrl.hostTaskUrl, userInfo?.lUid.toString())
        val config = PTWebViewConfig(url)
        config.showTitleBar = false
        webViewFragment = PTWebViewFragment.newInstance(config)
        webViewFragment?.setWebViewCallback(object : WebViewCallback {
            // Guards the first progress report so loadUrl runs once for this callback, even though
            // progress is reported many times.
            var loaded = false

            override fun onReceivedError(view: WebView?, e: Exception?) {

            }

            override fun onPageStarted(view: WebView?, url: String?) {

            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (!loaded) {
                    loaded = true
                    webViewFragment?.loadUrl()
                }
            }
        })

        webViewFragment?.setBackPressListener(object : PTWebViewFragment.BackPressListener {
            override fun onBackPressed(): Boolean {
                dismissAllowingStateLoss()
                return true
            }
        })
        // replace rather than add, so a repeated call leaves one web fragment in the container;
        // allowing state loss avoids the exception a plain commit throws after state is saved.
        childFragmentManager.beginTransaction()
                .replace(R.id.content_hosttask, webViewFragment!!)
                .commitAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // The web fragment is removed after the dialog's own dismissal; skipped when loadHostTask
        // never created it.
        if (webViewFragment != null) {
            childFragmentManager.beginTransaction()
                    .remove(webViewFragment!!)
                    .commitAllowingStateLoss()
        }
    }

    companion object {

        private const val KEY_USER = "KeyUser"

        fun show(manager: FragmentManager?, user: RoomUserInfo?) {
            // A null manager or user shows nothing, so this path never opens the dialog without a
            // user.
            if (manager == null || user == null) {
                return
            }
            val dialog = HostTaskDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_USER, user)
            dialog.arguments = bundle
            dialog.showAllowingStateLoss(manager, "HostTaskDialog")
        }
    }

    var webViewFragment: PTWebViewFragment? = null
    var viewCache =  mutableMapOf<Int, android.view.View>()

    /**
     * Returns a cached view or looks it up in the fragment's root view and caches it; gives null
     * before the view exists and caches nothing on a miss.
     */
    fun findCachedView(id: Int): android.view.View? {
        var view1 = viewCache[id]
        if (view1 == null) {
            val element = view
            if (element != null) view1 = element.findViewById(id)
            if (view1 != null) viewCache[id] = view1
        }
        return view1
    }

    fun clearViewCache() {
        viewCache.clear()
    }
    /**
     * Clearing here keeps views of a destroyed hierarchy from being returned after the view is
     * recreated.
     */
    override fun onDestroyView() { super.onDestroyView(); clearViewCache() }

}
