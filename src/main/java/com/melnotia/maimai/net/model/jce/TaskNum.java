/*
 * Per-user record of a uid plus two integer award indicators.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class TaskNum implements Serializable {
    public long uid;
    public int growTaskAward;  // 是否开启新手派对活动领取按钮
    public int dailyTaskAward; // 是否有新的奖励可以领取
}
