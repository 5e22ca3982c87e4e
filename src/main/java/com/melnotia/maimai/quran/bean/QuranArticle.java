/*
 * One downloadable article and its sections; equality is by articleSeq, and the display text is
 * the name.
 */
package com.melnotia.maimai.quran.bean;

import android.text.TextUtils;

import com.melnotia.maimai.quran.QuranManager;

import java.io.Serializable;
import java.util.List;

public class QuranArticle implements Serializable {

    public String articleName;
    public String articleSeq;
    public List<Section> sections;

    public String getDownloadUrl() {
        QuranInfo info = QuranManager.Companion.getInstance().getQuranInfo();
        // Built from the current QuranInfo's prefixHost, so prefix P and articleSeq 001 give
        // P001.zip. Returns empty while no info is loaded.
        return info == null ? "" : info.prefixHost + articleSeq + ".zip";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QuranArticle) {
            QuranArticle other = (QuranArticle) obj;
            return TextUtils.equals(articleSeq, other.articleSeq);
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // A null or empty name shows as an empty string instead of "null".
        if (TextUtils.isEmpty(articleName)) return "";
        return articleName;
    }
}
