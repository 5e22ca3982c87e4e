/*
 * A section identified by its sequence string, from which it derives its audio URL and its article
 * and section numbers.
 */
package com.melnotia.maimai.quran.bean;

import android.text.TextUtils;

import com.melnotia.maimai.quran.QuranManager;
import com.melnotia.maimai.utils.DigitStringUtils;

import java.io.Serializable;

public class Section implements Serializable {

    public String sectionSeq; // articleSeq+sectionSeq
    public String content;

    public String getAudioUrl() {
        QuranInfo info = QuranManager.Companion.getInstance().getQuranInfo();
        return info == null ? "" : info.prefixHost + sectionSeq + ".mp3";
    }

    /**
     * For a digit-only sequence of at least three characters, returns the last three digits, so
     * "002015" gives "015". Anything else gives "0".
     */
    public String getSectionNum(){
        return  !TextUtils.isEmpty(sectionSeq)
                && DigitStringUtils.isDigits(sectionSeq)
                && sectionSeq.length()>=3
                ? sectionSeq.substring(sectionSeq.length()-3,sectionSeq.length()):"0";
    }
    /**
     * Takes the first three digits instead, so "002015" gives "002". A three-digit sequence yields
     * the same value from both methods.
     */
    public String getArticleNum(){
        return  !TextUtils.isEmpty(sectionSeq)
                && DigitStringUtils.isDigits(sectionSeq)
                && sectionSeq.length()>=3
                ? sectionSeq.substring(0,3):"0";
    }

    @Override
    public boolean equals(Object o) {
        // Compares by sectionSeq only, so a QuranSection and a plain Section with the same
        // sequence are equal.
        if(o instanceof QuranSection){
            QuranSection b = (QuranSection) o;
            return TextUtils.equals(sectionSeq,b.sectionSeq);
        }
        if(o instanceof Section){
            Section b = (Section) o;
            return TextUtils.equals(sectionSeq,b.sectionSeq);
        }
        return super.equals(o);
    }
}
