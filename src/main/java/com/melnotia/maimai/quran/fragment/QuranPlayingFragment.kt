/*
 * Shows the section being played and a toggle for it, both taken from QuranManager. It listens to
 * the manager from view creation until the view is destroyed, and onUpdate hides the whole footer
 * when nothing is on air. A tap on the toggle calls into the manager, and only onUpdate redraws
 * the labels.
 */
package com.melnotia.maimai.quran.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.QuranInfo

/** The dialogs' footer: the section on air with its pause / resume button. */
class QuranPlayingFragment : Fragment(), QuranManager.SingListener {
    private var contentTv: TextView? = null
    private var toggleTv: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.quran_fragment_playing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        contentTv = view.findViewById(R.id.tv_playing_content)
        toggleTv = view.findViewById(R.id.btn_playing_toggle)
        toggleTv?.setOnClickListener {
            val section = QuranManager.instance.getQuranInfo()?.playingSection ?: return@setOnClickListener
            // Status 1 pauses and 2 resumes; any other status makes the tap do nothing.
            when (section.playStatus) {
                1 -> QuranManager.instance.pause(section)
                2 -> QuranManager.instance.resume(section)
            }
        }
        QuranManager.instance.addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the TextView fields still point at the old views until the next
        // onViewCreated.
        QuranManager.instance.removeListener(this)
    }

    override fun onUpdate(quranInfo: QuranInfo?) {
        val section = quranInfo?.playingSection
        // No playing section, or status 0, hides the footer; after onDestroyView, view is null and
        // a late update changes no visibility.
        view?.visibility = if (section == null || section.playStatus == 0) View.GONE else View.VISIBLE
        contentTv?.text = section?.content
        // Only status 1 shows the pause label; status 2 or no section shows play.
        toggleTv?.setText(if (section?.playStatus == 1) R.string.quran_pause else R.string.quran_play)
    }

    /**
     * A timeout changes nothing here.
     */
    override fun onTimeout() {}
}
