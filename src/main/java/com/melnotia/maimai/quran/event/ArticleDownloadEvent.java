/*
 * Event that pairs one QuranArticle with a download state from the STATE_ constants; the
 * constructor sets only the article and state, so progress stays 0 until a sender assigns it.
 */
package com.melnotia.maimai.quran.event;

import com.melnotia.maimai.quran.bean.QuranArticle;

import java.io.Serializable;

public class ArticleDownloadEvent implements Serializable {

    /**
     * Plain int codes from 1 to 6 with no validation, so the constructor accepts any int as a
     * state.
     */
    public static final int STATE_warn = 1;
    public static final int STATE_completed = 2;
    public static final int STATE_pending = 3;
    public static final int STATE_error = 4;
    public static final int STATE_progress = 5;
    public static final int STATE_paused = 6;

    public ArticleDownloadEvent(QuranArticle article, int state) {
        this.article = article;
        this.state = state;
    }

    public int state;
    public QuranArticle article;
    public int progress;
}
