/*
 * Serializable pair of durations, one for the roll phase and one for showing the result.
 */
package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

public class CountDownConfig implements Serializable {

    /** 滚时间 */
    public long roll;
    /** 显示摇中结果时间 */
    public long showResult;
}
