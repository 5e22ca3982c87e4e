/*
 * Server status for a room: its articles, the URL prefix used for audio and zip links, and the
 * section now playing. It prints itself as JSON.
 */
package com.melnotia.maimai.quran.bean;

import com.melnotia.maimai.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

public class QuranInfo implements Serializable {

    public long roomId;
    public String prefixHost;
    public List<QuranArticle> articles;
    public QuranSection playingSection; // 当前播放

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
