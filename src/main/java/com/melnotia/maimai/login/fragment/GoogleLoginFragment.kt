/*
 * Starts Google Sign-In when its button is tapped and turns the returned account into a login
 * result for a caller-supplied callback. The click handler records analytics, builds sign-in
 * options that request an ID token for a server client ID chosen by environment, and launches the
 * sign-in intent under signInRequestCode. onActivityResult handles only that request code. It
 * reports success, cancellation or failure through the LoginResultCallback set by
 * setLoginCallBack, and if none is set the results are dropped.
 */
package com.melnotia.maimai.login.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.melnotia.maimai.analytics.AnalyticsTracker as AnalyticsAgent
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.login.R
import com.melnotia.maimai.login.bean.LoginType
import com.melnotia.maimai.preference.PreferenceRegistry as PreferenceManager2
import com.melnotia.maimai.preference.bean.OneTimePrefBean
import com.melnotia.maimai.utils.AppInfo

class GoogleLoginFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_google_login
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val btnLoginGoogle = findViewById<View>(R.id.btn_login_google)
        btnLoginGoogle?.setOnClickListener { it: View? ->
            val oneTimePrefBean = PreferenceManager2.get(OneTimePrefBean::class.java)!!
            // The stored one-time flag makes FirstClick_Google fire only on the first recorded
            // tap, while Click_Google below fires on every tap.
            if (!oneTimePrefBean.isClickGoogle()) {
                AnalyticsAgent.get().logEvent("FirstClick_Google")
                val oneTimePref = PreferenceManager2.get(OneTimePrefBean::class.java)!!
                oneTimePref.setClickGoogle(true)
            }
            AnalyticsAgent.get().logEvent("Click_Google") //统计登录事件

            // The server client ID given to requestIdToken sets the audience of the returned ID
            // token, so test and release environments use different IDs.
            val serverClientId: String = if (AppInfo.isTestEnvironment()) {
                "YOUR_TEST_SERVER_CLIENT_ID.apps.googleusercontent.com"
            } else { //正式环境使用正式服务器客户端Id
                "YOUR_RELEASE_SERVER_CLIENT_ID.apps.googleusercontent.com"
            }
            val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build()

            var mGoogleSignInClient: GoogleSignInClient? = null
            // A client is only created while the fragment is attached to an activity.
            if (activity != null) {
                mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso)
            }
            val signInIntent = mGoogleSignInClient?.signInIntent
            startActivityForResult(signInIntent, signInRequestCode)
        }
    }

    /**
     * Assigned when the fragment is constructed, so it is set before any click can use it, and
     * onActivityResult compares against the same value.
     */
    private val signInRequestCode = 9001

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == signInRequestCode) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            var acc: GoogleSignInAccount? = null
            try {
                // getResult rethrows a sign-in failure as ApiException, which sends control to the
                // catch block instead of reporting success.
                acc = task.getResult(ApiException::class.java)
                val loginType = LoginType(13)
                // The Google ID token is passed on as accessToken, and a null account leaves it
                // null.
                loginType.accessToken = acc?.idToken
                callBack?.onLoginSuccess(loginType)
            } catch (e: ApiException) {
                e.printStackTrace()
                // 12501: the user cancelled the sign-in flow
                if (e.statusCode ==
                    Status.RESULT_CANCELED.getStatusCode() || e.statusCode == 12501
                ) {
                    callBack?.onLoginCancel(LoginType(13))
                } else {
                    callBack?.onLoginFailure(LoginType(13), e.message)
                }
            }
        }
    }

    private var callBack: LoginResultCallback? = null
    fun setLoginCallBack(callBack: LoginResultCallback) {
        this.callBack = callBack
    }
}
