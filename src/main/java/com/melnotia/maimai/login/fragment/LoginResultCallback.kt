/*
 * Reports login outcomes, with each handler receiving the LoginType; failure also passes a
 * nullable message.
 */
package com.melnotia.maimai.login.fragment

import com.melnotia.maimai.login.bean.LoginType

interface LoginResultCallback {

    fun onLoginSuccess(loginResult: LoginType)

    fun onLoginFailure(loginResult: LoginType, msg: String?)

    fun onLoginCancel(loginResult: LoginType)
}
