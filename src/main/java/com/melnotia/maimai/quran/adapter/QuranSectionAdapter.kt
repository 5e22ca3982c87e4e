/*
 * Binds each Section row from state held outside the adapter. QuranManager says whether the
 * section plays and DownloadManager whether its mp3 exists, so a row changes only when it is bound
 * again.
 */
package com.melnotia.maimai.quran.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.download.DownloadManager

/** An article's sections: the text, its play / pause button and whether its audio is here. */
class QuranSectionAdapter : PTBaseAdapter<Section, BaseViewHolder>(R.layout.quran_item_section) {

    override fun convert(holder: BaseViewHolder, item: Section) {
        // sectionNum goes through toInt(), so section 3 shows as "3. " followed by its content.
        holder.setText(R.id.tv_item_section, item.sectionNum.toInt().toString() + ". " + item.content)
        holder.setText(R.id.btn_play, if (QuranManager.instance.isPlaying(item)) R.string.quran_pause else R.string.quran_play)
        // Checks the file on disk each time a row is bound, and hides the label while the file is
        // missing.
        holder.setGone(R.id.tv_item_downloaded, !DownloadManager.getInstance().isDownloaded(item))
    }
}
