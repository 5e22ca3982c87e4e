package com.melnotia.maimai.module.chatroom.dialog;
public class TotalRechargeDialog extends com.melnotia.maimai.base.BaseDialog { public static final TotalRechargeDialog Companion = null; public TotalRechargeDialog newInstance() { return this; } protected int getLayoutId() { return 0; } }
