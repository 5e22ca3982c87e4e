/*
 * A text button that starts DownloadManager's article download on tap and locks itself under a
 * downloading label. Only setArticle unlocks it; it does not hear when the download ends.
 */
package com.melnotia.maimai.quran.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.download.DownloadManager

/** The "download whole article" button: a tap fetches the article's audio pack. */
class ArticleDownloadLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var article: QuranArticle? = null

    init {
        setOnClickListener {
            // With no article set, a tap does nothing.
            article?.let {
                setText(R.string.quran_downloading)
                isEnabled = false
                DownloadManager.getInstance().download(it)
            }
        }
    }

    fun setArticle(article: QuranArticle?) {
        this.article = article
        // Binding any article, null included, resets the label and re-enables the button, so a
        // reused row starts fresh.
        setText(R.string.quran_download_article)
        isEnabled = true
    }
}
