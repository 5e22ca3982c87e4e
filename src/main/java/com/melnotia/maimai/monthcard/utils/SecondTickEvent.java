package com.melnotia.maimai.monthcard.utils;

/**
 * 脉冲事件
 */

public class SecondTickEvent {
}
