/*
 * Runs a third-party login through the SnapLogin SDK and turns the fetched profile into a
 * LoginType for a caller-supplied callback. The fragment's root view acts as the button and is
 * shown only when remote config enables it. That check is repeated whenever a successful
 * FetchConfigEvent arrives. A tap revokes any stored token and starts a new grant, and the SDK
 * reports back through the login-state listener attached between onStart and onStop. On success, a
 * profile query supplies openId and nickname, a hashed token is derived before onLoginSuccess, and
 * grant or fetch failures go to onLoginFailure.
 */
package com.melnotia.maimai.login.fragment

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.melnotia.maimai.analytics.AnalyticsTracker as AnalyticsAgent
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.AppGlobals.AppEnvironment
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.FetchConfigEvent
import com.melnotia.maimai.login.R
import com.melnotia.maimai.login.bean.LoginType
import com.melnotia.maimai.net.model.remoteconfig.CommonConfig
import com.melnotia.maimai.preference.PreferenceRegistry as PreferenceManager2
import com.melnotia.maimai.preference.bean.OneTimePrefBean
import com.melnotia.maimai.utils.TokenUtils
import com.dorberel.kit.sdk.SnapLogin
import com.dorberel.kit.sdk.core.controller.LoginStateController
import com.dorberel.kit.sdk.login.models.UserDataResponse
import com.dorberel.kit.sdk.login.networking.FetchUserDataCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SnapchatLoginFragment : BaseFragment(), LoginStateController.OnLoginStateChangedListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_snapchat_login
    }

    override fun onStart() {
        super.onStart()
        // The matching remove in onStop pairs each start with one registration, so grant results
        // are handled only while the fragment is started.
        val loginStateController: LoginStateController =
            SnapLogin.getLoginStateController(mContext)
        loginStateController.addOnLoginStateChangedListener(this)
    }

    override fun onStop() {
        super.onStop()
        val loginStateController: LoginStateController =
            SnapLogin.getLoginStateController(mContext)
        loginStateController.removeOnLoginStateChangedListener(this)
    }

    override fun onLoginSucceeded() {
        fetchUserData()
    }

    override fun onLoginFailed() {
        callback?.onLoginFailure(LoginType(14), null)
    }

    override fun onLogout() {}

    //fetch a user profile info
    private fun fetchUserData() {
        SnapLogin.fetchUserData(
            mContext, "{me{bitmoji{avatar},displayName,externalId}}", null,
            object : FetchUserDataCallback {
                override fun onSuccess(userDataResponse: UserDataResponse?) {
                    val mLoginType = LoginType(14)
                    //openId
                    mLoginType.openId = userDataResponse?.data?.me?.externalId ?: ""
                    //nick name
                    mLoginType.nickName = userDataResponse?.data?.me?.displayName
                    // The salt depends on the debug flag, so debug and release builds produce
                    // different tokens for the same user.
                    val tkFront = if (AppEnvironment.isDebugEnabled()) {
                        "YOUR_DEBUG_TOKEN_SALT"
                    } else {
                        "YOUR_RELEASE_TOKEN_SALT"
                    }
                    // the parts are sorted before being joined and hashed
                    val tempToke = mutableListOf(tkFront, mLoginType.openId, "14")
                    // Sorting uses natural String order, so digits come before letters and the
                    // joined result does not depend on list order; for example, parts "x", "ab"
                    // and "14" sort to "14", "ab", "x" and join to "14abx".
                    tempToke.sort()
                    var token = ""
                    for (item in tempToke) {
                        token += item
                    }
                    // Only the hash of the joined string goes into the LoginType as accessToken;
                    // the salt itself is not stored there.
                    mLoginType.accessToken = TokenUtils.hash(token)
                    callback?.onLoginSuccess(mLoginType)
                }

                override fun onFailure(isNetworkError: Boolean, statusCode: Int) {
                    // The message is the localized failed text plus the status code; for example,
                    // status 500 gives the failed text followed by ":500".
                    callback?.onLoginFailure(
                        LoginType(14),
                        ResourceUtils.getString(R.string.failed) + ":$statusCode"
                    )
                }
            }
        )
    }

    private var callback: LoginResultCallback? = null
    fun setLoginCallback(callback: LoginResultCallback) {
        this.callback = callback
    }

    private fun isSnapchatEnabled(): Boolean {
        val commonsJson = FirebaseRemoteConfig.getInstance().getString("commons")
        // An empty or missing commons value keeps the button hidden.
        if (TextUtils.isEmpty(commonsJson)) return false
        val gson = Gson()
        val config = gson.fromJson(commonsJson, CommonConfig::class.java)
        // A null parse result, as for JSON null, also yields false.
        return config?.enableSnapchat ?: false
    }

    /**
     * Sticky delivery lets a config event posted before this subscriber registered still reach it,
     * on the main thread, where view visibility can be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFetchConfig(fetchConfig: FetchConfigEvent) {
        // A failed fetch leaves the current visibility unchanged.
        if (fetchConfig.success) {
            updateSnapchatButton()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Below KitKat the view is hidden and returns before any click listener is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view?.visibility = View.GONE
            return
        }

        // Visibility is set from the current config right away, since a config event may not have
        // arrived yet.
        updateSnapchatButton()

        view?.setOnClickListener {
            val oneTimePrefBean = PreferenceManager2.get(OneTimePrefBean::class.java)!!
            if (!oneTimePrefBean.isClickSnapchat()) {
                AnalyticsAgent.get().logEvent("FirstClick_Snapchat")
                val oneTimePref = PreferenceManager2.get(OneTimePrefBean::class.java)!!
                oneTimePref.setClickSnapchat(true)
            }
            AnalyticsAgent.get().logEvent("Click_Snapchat") //统计事件

            snapchatLogin()
        }
    }

    private fun updateSnapchatButton() {
        if (isSnapchatEnabled()) {
            view?.visibility = View.VISIBLE
        } else {
            view?.visibility = View.GONE
        }
    }

    //execute a snapchat login
    private fun snapchatLogin() {
        // Revoking first drops any token from an earlier session so startTokenGrant begins a fresh
        // grant; its outcome arrives through onLoginSucceeded or onLoginFailed.
        SnapLogin.getAuthTokenManager(mContext).revokeToken()
        SnapLogin.getAuthTokenManager(mContext).startTokenGrant()
    }
}
