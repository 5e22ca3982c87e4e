/*
 * Shows a web page in a bottom-anchored dialog that hosts a PTWebViewFragment as a child fragment
 * inside a framed area. Callers go through the companion show methods. These either hand a new url
 * to an instance that is already visible, or create a new one with the url and a twice-confirm
 * flag in its arguments. onCreate reads those arguments back, and onActivityCreated builds the web
 * area and installs the outside-touch and back-key handlers. With twice-confirm set, closing asks
 * first through a PTPowerDialog, and dismissal also removes the child fragment.
 */
package com.melnotia.maimai.ui.widget.webview

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.chatroom.VoiceChatActivity
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.ViewUtils

class HalfWebViewDialog : BaseDialog() {

    private var url: String? = null
    private var webViewFragment: PTWebViewFragment? = null
    private var webViewLayout: PowerFrameLayout? = null
    private var progressBar: ProgressBar? = null
    
    companion object {
        private const val TAG = "HalfWebViewDialog"
        private const val KEY_URl = "KeyUrl"
        private const val KEY_TWICECONFIRM = "KeyTwiceConfirm"
    
        fun show(fragmentManager: FragmentManager?, url: String?) {
            // Passes twiceConfirm as false, so closing this dialog never asks for confirmation.
            show(fragmentManager, url, false)
        }

        fun show(fragmentManager: FragmentManager?, url: String?, twiceConfirm: Boolean) {
            // A null manager or a null or empty url returns here without showing anything.
            if (fragmentManager == null || TextUtils.isEmpty(url)) return
            var dialog = fragmentManager.findFragmentByTag(TAG)
            // Reuse the dialog that is already showing and just load the new url
            if (dialog is HalfWebViewDialog && dialog.isVisible) {
                dialog.setUrl(url)
                return
            }

            // The url and flag travel in the arguments Bundle so that onCreate can read them again
            // if the fragment is recreated.
            dialog = HalfWebViewDialog()
            val args = Bundle()
            args.putString(KEY_URl, url)
            args.putBoolean(KEY_TWICECONFIRM, twiceConfirm)
            dialog.arguments = args
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_webview
    }

    override fun getWidth(): Int {
        // The dialog window spans the full screen width; only the inner web area is sized in
        // initView.
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        // The window is transparent only when hosted by VoiceChatActivity.
        return activity is VoiceChatActivity
    }

    override fun getHeight(): Int {
        // Leaves room for the status bar, e.g. a 2400 px screen with an 80 px status bar gives a
        // 2320 px window.
        return ScreenUtils.getScreenHeight(context) - StatusBarUtils.getStatusBarHeight(context)
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        // Anchors the window to the bottom with a 30% dim and the DialogBottomShow animation.
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        lp?.dimAmount = 0.3f
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys leave url null and twiceConfirm at its default of false.
        if (arguments != null && arguments?.containsKey(KEY_URl) == true) {
            url = arguments?.getString(KEY_URl)
        }
        if (arguments != null && arguments?.containsKey(KEY_TWICECONFIRM) == true) {
            twiceConfirm = arguments?.getBoolean(KEY_TWICECONFIRM)!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // A touch outside the web content closes the dialog (after confirmation if required)
        view?.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) { 
                // The rect is compared with raw screen coordinates; a null rect lets the touch
                // fall through unhandled.
                val webViewRect = ViewUtils.getViewRect(webViewLayout)
                if (webViewRect != null && !webViewRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    if (twiceConfirm) {
                        showTwictConfirmDialog()
                    } else {
                        dismissAllowingStateLoss()
                    }
                    return@setOnTouchListener true
                }	
            }            
            return@setOnTouchListener false
        }
        // Back is intercepted only on its first down event, with twiceConfirm set and no web
        // history; a null fragment makes the comparison null, not false, so default handling runs.
        dialog?.setOnKeyListener { dialog, keycode, event -> 
            if (twiceConfirm && keycode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                if(webViewFragment?.canGoBack() == false) {
                    showTwictConfirmDialog()
                    return@setOnKeyListener true
                }                
            }
            return@setOnKeyListener false 
        }
    }

    private fun showTwictConfirmDialog() {
        // Only the sure button dismisses; cancel leaves this dialog open.
        PTPowerDialog.setFragmentActivity(activity)
            .setContent(R.string.whether_close_page)
            .setCancelText(R.string.cancel)
            .setSureButton(R.string.ok, View.OnClickListener {
                dismissAllowingStateLoss()
            })
            .showDialog()
    }

    /**
     * Set only from the arguments in onCreate.
     */
    private var twiceConfirm = false

    private fun initView() {
        webViewLayout = findViewById<PowerFrameLayout>(R.id.content_webview)
        progressBar = findViewById<ProgressBar>(R.id.content_webview_progress)
        val layoutParams = webViewLayout?.layoutParams
        // For example, on a 2400 px screen the web area gets 1200 px plus 35 dp in
        // VoiceChatActivity, and 1680 px (70%) elsewhere.
        if (activity is VoiceChatActivity) {
            layoutParams?.height = ScreenUtils.getScreenHeight(context) / 2 + ResourceUtils.dp2px(context, 35f)
        } else {
            layoutParams?.height = ScreenUtils.getScreenHeight(context) * 7 / 10
        }
        webViewLayout?.layoutParams = layoutParams
        // The fragment's own title and progress bars are off, so this dialog's progressBar is the
        // only loading indicator.
        val config = PTWebViewConfig(url).apply {
            showTitleBar = false
            showProgressBar = false
        }
        webViewFragment= PTWebViewFragment.newInstance(config)
        // A dismiss request from the fragment closes the whole dialog and returns true to mark it
        // handled.
        webViewFragment?.setBackPressListener(object : PTWebViewFragment.BackPressListener {
            override fun onDismissRequested(): Boolean {
                dismissAllowingStateLoss()
                return true
            }

        })
        webViewFragment?.setWebViewCallback(object : WebViewCallback {
            var isPageLoaded = false

            override fun onPageFinished(webView: WebView, url: String) {
                // Runs after every page finish, clearing the frame background and hiding the
                // progress bar 2000 ms later.
                webViewLayout?.postDelayed({
                    webViewLayout?.setBgColor(ResourceUtils.getColor(R.color.transparent))
                    progressBar?.visibility = View.GONE
                }, 2000)
            }

            // Reloads the page once, on the first progress update
            override fun onProgressChanged(webView: WebView, progress: Int) {
                // The flag lives in this callback object, so only its first progress update
                // triggers a reload.
                if (!isPageLoaded) {
                    isPageLoaded = true
                    webViewFragment?.reload()
                }
            }

            override fun onReceivedError(webView: WebView, e: Exception) {
            }

        })
        // A missing layout gives container id 0; commitAllowingStateLoss lets the commit go
        // through even after state is saved.
        childFragmentManager.beginTransaction().replace(webViewLayout?.id ?: 0, webViewFragment!!).commitAllowingStateLoss()
    }

    /**
     * If the fragment isn't built yet, only the field changes, and initView later uses it in the
     * config.
     */
    fun setUrl(url: String?) {
        this.url = url
        webViewFragment?.loadUrl(url)
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        if (webViewFragment != null) {
            // Removes the child web fragment after the dialog itself is dismissed.
            childFragmentManager.beginTransaction().remove(webViewFragment!!).commitAllowingStateLoss()
        }
    }
}
