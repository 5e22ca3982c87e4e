/*
 * Serializable notification holding a room id, an int creation time and the QuranSection it
 * concerns.
 */
package com.melnotia.maimai.quran.notify;

import com.melnotia.maimai.quran.bean.QuranSection;

import java.io.Serializable;

public class QuranStateNotify implements Serializable{
    public long roomId;
    public int createTime;
    public QuranSection section;
}
