/*
 * Binds each song row: the name with the searched words coloured, the author, and a
 * SongDownloadLayout bound to the song.
 */
package com.melnotia.maimai.sing.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.bean.SingSong
import com.melnotia.maimai.sing.widget.SongDownloadLayout

/** Songs of a search or of a country, each with its download / sing button. */
class SearchSongAdapter : PTBaseAdapter<SingSong, BaseViewHolder>(R.layout.sing_item_search_song) {

    private var searchContent: String? = null

    /** The words searched for, which the rows mark. */
    fun setSearchContent(content: String?) {
        searchContent = content
    }

    /**
     * The name's span is rebuilt from searchContent on every bind.
     */
    override fun convert(holder: BaseViewHolder?, item: SingSong?) {
        super.convert(holder, item)
        val name = SpannableString(item?.songName ?: "")
        val word = searchContent
        // Only the first case-insensitive match is coloured: searching "love" in "Lovely Love"
        // colours characters 0 to 4. A null or empty search, or no match, gives -1 and no span.
        val at = if (word.isNullOrEmpty()) -1 else name.indexOf(word, ignoreCase = true)
        if (at >= 0) {
            name.setSpan(ForegroundColorSpan(Color.parseColor("#FF5977")), at, at + word!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder?.getViewOrNull<TextView>(R.id.tv_item_search_name)?.text = name
        holder?.getViewOrNull<TextView>(R.id.tv_item_search_author)?.text = item?.songAuthor
        holder?.getViewOrNull<SongDownloadLayout>(R.id.layout_item_search_download)?.bindSong(item)
    }
}
