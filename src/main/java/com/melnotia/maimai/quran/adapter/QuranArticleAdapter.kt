/*
 * The adapter binds QuranArticle items into list rows. Each row has a title and a
 * QuranAudioRateView that is visible only when the row's article name matches the section
 * QuranManager reports as playing. The attach and detach overrides forward each row's window
 * lifecycle to that view, keeping it in step as rows scroll in and out.
 */
package com.melnotia.maimai.quran.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.widget.QuranAudioRateView
import com.melnotia.maimai.utils.NumberUtils

class QuranArticleAdapter() : PTBaseAdapter<QuranArticle, BaseViewHolder>(
    R.layout.quran_item_article){

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.getViewOrNull<QuranAudioRateView>(R.id.rateview_item)?.onViewDetached()
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.getViewOrNull<QuranAudioRateView>(R.id.rateview_item)?.onViewAttached()
    }

    override fun convert(helper: BaseViewHolder?, item: QuranArticle?) {
        super.convert(helper, item)
        val playBoard: TextView? = helper?.getViewOrNull<TextView>(R.id.tv_item_article)
        val waveBoard: QuranAudioRateView? =
            helper?.getViewOrNull<QuranAudioRateView>(R.id.rateview_item)
        // Read on every bind, so a row rebound after playback changes picks up the current playing
        // section.
        val quranInfo: QuranInfo? = QuranManager.instance.getQuranInfo()
        // A numeric sequence is passed through toInt, so "07" with name "X" shows "7.X". An empty
        // or non-numeric sequence shows the name alone.
        if (!TextUtils.isEmpty(item?.articleSeq) && NumberUtils.isNumeric(item?.articleSeq)) {
            playBoard?.setText(item?.articleSeq?.toInt().toString() + '.'.toString() + item?.articleName)
        }
        else
            playBoard?.setText(item?.articleName)

        val quranSection = quranInfo?.playingSection

        // Rows are matched to the playing section by article name alone, so equal names in
        // different rows would all show the wave. GONE lets hidden waves take no space.
        if (TextUtils.equals(quranSection?.articleName, item?.articleName)) {
            waveBoard?.visibility = View.VISIBLE
        } else {
            waveBoard?.visibility = View.GONE
        }
    }
}
