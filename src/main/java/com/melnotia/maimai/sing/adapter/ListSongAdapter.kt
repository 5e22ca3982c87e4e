/*
 * Binds each SongTrack row of the sing list and sets its controls from the jukebox held by
 * SingManager. The row whose trackId matches the jukebox's singer track shows the rate view, and
 * the other rows show delete and top controls according to admin status and ownership. The attach
 * and detach callbacks start and stop the rate view animation.
 */
package com.melnotia.maimai.sing.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.bean.SongTrack
import com.melnotia.maimai.sing.widget.SingAudioRateView
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.AudioRateView

/**
 * 歌曲列表.
 */
class ListSongAdapter : PTBaseAdapter<SongTrack, BaseViewHolder>(R.layout.sing_item_list_song) {

    override fun convert(holder: BaseViewHolder?, item: SongTrack?) {
        super.convert(holder, item)
        val tvSongName = holder?.getViewOrNull<TextView>(R.id.tv_item_song_name)
        val tvAuthorNick = holder?.getViewOrNull<TextView>(R.id.tv_item_song_author)
        val ivAvatar = holder?.getViewOrNull<ImageView>(R.id.iv_item_author_avatar)
        val rateview = holder?.getViewOrNull<SingAudioRateView>(R.id.rateview_item_song)
        val ivTop = holder?.getViewOrNull<View>(R.id.iv_item_song_top)
        val ivDel = holder?.getViewOrNull<View>(R.id.iv_item_song_delete)
        val viewLyrics = holder?.getViewOrNull<View>(R.id.view_lyrics)
        // The lyrics marker shows only when hasLyric is true, and a null item or song hides it.
        viewLyrics?.visibility = if (item?.song?.hasLyric == true) View.VISIBLE else View.GONE
        val pos = holder?.adapterPosition
        val jukeBox = SingManager.instance.getJukeBox()
        val singTrack = jukeBox?.singerTrack
        if (singTrack?.trackId == item?.trackId) {
            ivTop?.visibility = View.GONE
            rateview?.visibility = View.VISIBLE
            ivDel?.visibility = View.GONE
        }else {
            rateview?.visibility = View.GONE
            // Admins may delete any queued row, while other users see delete only on rows whose
            // uid matches the current session uid.
            if (!SingManager.instance.isAdmin()){
                if (item?.user?.uid == UserSession.currentUid()){
                    ivDel?.visibility = View.VISIBLE
                }else{
                    ivDel?.visibility = View.GONE
                }
            }else{
                ivDel?.visibility = View.VISIBLE
            }
            // The top control needs an active singer track, admin rights and an adapter position
            // of at least 2, and a missing position counts as 0. For example, an admin sees it on
            // position 3 but not on position 1.
            if (singTrack != null && (pos?: 0) >=2 && SingManager.instance.isAdmin()){
                ivTop?.visibility = View.VISIBLE
            }else{
                ivTop?.visibility = View.GONE
            }
        }

        //put data

        tvSongName?.text = item?.song?.songName
        tvAuthorNick?.text = item?.user?.nickname
        ImageLoader2.load(mContext, ivAvatar, item?.user?.avatar, R.drawable.ic_mine_avatar)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val rateview = holder.getViewOrNull<AudioRateView>(R.id.rateview_item_song)
        rateview?.startAnimation()
    }

    /**
     * This stop pairs with the start on attach, so rows that are scrolled off or recycled do not
     * keep animating.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val rateview = holder.getViewOrNull<AudioRateView>(R.id.rateview_item_song)
        rateview?.stopAnimation()
    }

}
