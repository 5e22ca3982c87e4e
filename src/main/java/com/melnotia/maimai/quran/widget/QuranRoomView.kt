/*
 * A panel built in code around an inflated layout. It listens to QuranManager only while attached
 * to a window and writes the playing section into one line. A tap opens the article dialog.
 */
package com.melnotia.maimai.quran.widget

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.dialog.QuranArticleDialog

/** The Quran room's panel: the section on air, and a tap opens the article list. */
class QuranRoomView(private val activity: FragmentActivity) : FrameLayout(activity), QuranManager.SingListener {
    private val playingTv: TextView

    init {
        // attachToRoot is true, so the layout's views sit inside this FrameLayout and findViewById
        // below finds them.
        LayoutInflater.from(activity).inflate(R.layout.quran_room, this, true)
        playingTv = findViewById(R.id.tv_quran_playing)
        setOnClickListener { QuranArticleDialog.show(activity.supportFragmentManager) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listening only while attached keeps a detached panel from getting updates.
        QuranManager.instance.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        QuranManager.instance.removeListener(this)
    }

    override fun onUpdate(quranInfo: QuranInfo?) {
        val section = quranInfo?.playingSection
        // Only status 1 counts as playing; for article A at section 2, the line reads "A 2: "
        // followed by the text.
        playingTv.text = if (section == null || section.playStatus != 1) context.getString(R.string.quran_not_playing)
        else section.articleName + " " + section.sectionNum.toInt() + ": " + section.content
    }

    /**
     * A timeout changes nothing here.
     */
    override fun onTimeout() {}
}
