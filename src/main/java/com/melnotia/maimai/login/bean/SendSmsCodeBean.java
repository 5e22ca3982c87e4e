package com.melnotia.maimai.login.bean;

import java.io.Serializable;

/** Answer of api/sendSms2: the code was sent; nothing of it is read. */
public class SendSmsCodeBean implements Serializable {
}
