/*
 * Defines int codes for each login method: 1 to 4 for the password and SMS flows, and 10 to 14 for
 * phone and third-party sign-in. An instance carries one chosen method together with its nickname,
 * openId and access token.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

public class LoginType implements Serializable {
    /**
     * 密码登录
     */
    public static final int PasswordLogin = 1;
    /**
     * 密码 注册
     */
    public static final int PasswordRegister = 2;
    /**
     * 密码重置
     */
    public static final int PasswrodReset = 3;
    /**
     * 验证码登录
     */
    public static final int SMSLogin = 4;
    /**
     * 手机登录
     */
    public static final int PHONE = 10;

    /**
     * Facebook 登录
     */
    public static final int Facebook = 11;

    /**
     * Twitter 登录
     */
    public static final int Twitter = 12;



    /**
     * Google 登录
     */
    public static final int Google = 13;


    public static final int SnapChat = 14;



    public int type;
    public String nickName;
    public String openId;
    public String accessToken;


    /**
     * Only the type is set here, and any int is accepted without a range check. The other public
     * fields stay null until they are assigned directly.
     */
    public LoginType(int type) {
        this.type = type;
    }
}
