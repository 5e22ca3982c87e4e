/*
 * Event that pairs one Section with a download state from the STATE_ constants; the constructor
 * sets only the section and state, so progress stays 0 until a sender assigns it.
 */
package com.melnotia.maimai.quran.event;

import com.melnotia.maimai.quran.bean.Section;

import java.io.Serializable;

public class SectionDownloadEvent implements Serializable {

    /**
     * Same numbering, 1 to 6, as the article download event, and also unchecked by the
     * constructor.
     */
    public static final int STATE_warn = 1;
    public static final int STATE_completed = 2;
    public static final int STATE_pending = 3;
    public static final int STATE_error = 4;
    public static final int STATE_progress = 5;
    public static final int STATE_paused = 6;

    public SectionDownloadEvent(Section quranSection, int state) {
        this.quranSection = quranSection;
        this.state = state;
    }

    public int state;
    public Section quranSection;
    public int progress;
}
