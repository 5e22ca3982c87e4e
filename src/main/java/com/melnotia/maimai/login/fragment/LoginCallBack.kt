package com.melnotia.maimai.login.fragment

import com.melnotia.maimai.login.bean.LoginType

/**
 * Every outcome reports which LoginType produced it, and failures also carry a message.
 */
interface LoginCallBack {

    fun onLoginSuccess(loginResult: LoginType)

    fun onLoginFailed(loginResult: LoginType, msg: String)

    fun onLoginCancel(loginResult: LoginType)
}
