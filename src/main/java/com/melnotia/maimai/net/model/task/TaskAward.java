/*
 * Serializable award record tied to a task by taskId. It holds a type code, a count, a name and
 * two image URLs. The static constants give names to type codes 1 to 12.
 */
package com.melnotia.maimai.net.model.task;

import java.io.Serializable;

/**
 * Turns off IDE spell-check warnings for this class.
 */
@SuppressWarnings("SpellCheckingInspection")
public class TaskAward implements Serializable {

    public static final int Type_Gift = 1;//礼物
    public static final int Type_Headware = 2;//挂件
    public static final int Type_Gold = 3;//麦点
    public static final int Type_Horse = 4;//走马灯
    public static final int Type_Fund = 5;//基金
    public static final int Type_Recommend = 6;//推荐信
    public static final int Type_Num = 7;//数量为1的东西，如麦点/推荐信
    public static final int Type_Cus_Reward = 8;//周奖励等自定义奖品
    public static final int Type_Profile = 9;//profile完整性奖励
    public static final int Type_Bubble = 10;//气泡
    public static final int Type_Wave = 11;//波纹
    public static final int Type_Act = 12;//活动

    public long awardId;
    public int awardNum;
    /**
     * Meant to hold one of the Type_ constants. Nothing here checks the range, and a fresh
     * instance holds 0, which no constant names.
     */
    public int awardType;
    public String name;
    public String smallUrl;
    public long taskId;
    public String url;

    @Override
    public String toString() {
        // Prints every field. String fields are quoted, and a null string prints as 'null'.
        return "TaskAward{" +
                "awardId=" + awardId +
                ", awardNum=" + awardNum +
                ", awardType=" + awardType +
                ", name='" + name + '\'' +
                ", smallUrl='" + smallUrl + '\'' +
                ", taskId=" + taskId +
                ", url='" + url + '\'' +
                '}';
    }
}
