/*
 * Shows a paged list of hosts from MaiMaiAgent, where each row has an avatar, a photo strip, a
 * gender and age badge, a price, a rating, a flag and a voice clip. A refresh resets to page 1 and
 * replaces the rows, and the adapter's load-more callback appends later pages while hasMore holds.
 * Tapping a voice clip plays it through a lazily created AudioPlayer, whose AudioHandler starts or
 * stops the wave animation on the row view held in lastSVGAImageView. The adapter's attach and
 * detach callbacks keep that reference pointed at the row that is on screen. If a floating room
 * window or a one-to-one chat is active, a dialog must be confirmed before playback starts.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.components.ModuleLauncher
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager
import com.melnotia.maimai.ui.widget.floatWindow.event.FloatCloseEvent
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.UsrPhoto
import com.melnotia.maimai.net.model.live.HostItem
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.ViewUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.sahooz.library.Country
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.shuyu.waveview.AudioPlayer
import java.util.Date

class HostListFragment : BaseFragment() {

    /**
     * Created in setRecyclerView from onViewCreated, so every load path needs the view to have
     * been created first.
     */
    lateinit var adapter: HostAdapter

    private var mAudioPlayer: AudioPlayer? = null
    private var mAudioHandler: AudioHandler? = null
    /**
     * URL of the clip last passed to playUrl. It is cleared when the handler gets code 0 or -28.
     * Row attach compares each item's voiceUrl with it to decide which row animates.
     */
    private var currentVoiceUrl: String? = null
    /**
     * Only ever sent as arg1 of the code-4 message, which the handler copies into curPlayPosition.
     */
    private var mCurPlayPosition = 0

    /**
     * Wave icon of the row whose clip was tapped last. The click listener, HostAdapter attach and
     * AudioHandler all read and write it.
     */
    var lastSVGAImageView: ImageView? = null
    /**
     * Set together with lastSVGAImageView. The handler starts the animation on code 4 only when
     * both are non-null.
     */
    var lastDurationView: TextView? = null

    private var photoAdapter: PhotoAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_host_list

    /**
     * One-based page index. loadData resets it to 1 and loadMoreData increments it before each
     * request.
     */
    var page = 1
    /**
     * Page size, also the threshold for hasMore: a full page of 20 means more may follow.
     */
    val size = 20

    var hasMore = true

    companion object {
        fun create(
        ): HostListFragment {
            return HostListFragment().apply {
                // Arguments are an empty Bundle, so the fragment reads nothing from them.
                arguments = Bundle().apply{
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    override fun lazyData() {
        super.onVisible()
        // The view can still be null at this point, and loadData needs it for the adapter and the
        // empty view.
        if (view != null) {
            loadData()
        }
    }

    private fun setSmartRefreshLayout() {
        // The spinner is dismissed right after the request starts, without waiting for the
        // response.
        view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)
            .setOnRefreshListener{
                loadData()
                view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout).finishRefresh()
            }
    }

    private fun loadData() {
        // A reload replaces the list, so it starts again from the first page
        page = 1
        MaiMaiAgent.getSingleHostList(page, size)
            .subscribe({
                // Clearing only on success keeps the old rows on screen when a refresh fails.
                adapter.data.clear()
                updateActivityItem(it.data)
                // For example, 20 items sets hasMore true, while 13 items sets it false, so the
                // next scroll calls loadMoreEnd instead of requesting.
                hasMore = it.data.size >= size
                // Stores the load time in whole seconds.
                AppState.lastLoadTime.set((System.currentTimeMillis() / 1000))
            }, {
                // On failure the empty view is shown only when no rows exist at all.
                if (adapter.data.isNotEmpty()) {
                    view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.GONE
                } else {
                    view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
                }
            })
    }

    private fun loadMoreData() {
        if (hasMore) {
            // The page is incremented before the request so the call asks for the next page.
            MaiMaiAgent.getSingleHostList(++page, size)
                .subscribe ({
                    updateActivityItem(it.data)
                    hasMore = it.data.size >= size
                    adapter.loadMoreModule.loadMoreComplete()
                }, {
                    // Rolls the increment back, so a retry asks for the same page again. For
                    // example, if page 3 fails, page returns to 2 and the retry requests 3.
                    page--
                    if (adapter.data.isEmpty()) {
                        view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
                    }
                    adapter.loadMoreModule.loadMoreFail()
                })
        } else {
            adapter.loadMoreModule.loadMoreEnd()
        }
    }

    private fun updateActivityItem(data: List<HostItem>?) {
        // Rows are not added while the fragment is hidden.
        if (!isFragmentVisible) return;
        // The data!! throws on a null list. addData appends, so loadData's earlier clear is what
        // makes a refresh replace the rows.
        adapter.addData(data!!)
        // The empty view follows whether this batch had rows.
        if (data.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
        }
    }

    private fun playVoice(voiceUrl: String?) {
        if (voiceUrl != null && !TextUtils.isEmpty(voiceUrl)) {
            // Player and handler are created once, on the first play. Any pending messages on an
            // older handler are dropped before it is replaced.
            if (mAudioPlayer == null) {
                if (mAudioHandler != null) {
                    mAudioHandler!!.removeCallbacksAndMessages(null)
                }

                mAudioHandler = AudioHandler()
                mAudioPlayer = AudioPlayer(mContext, mAudioHandler)
            }

            // Replaying the URL already held while isPlaying() reports true makes the same call
            // pauseVoice makes. It does not load the source again.
            if (voiceUrl == currentVoiceUrl && mAudioPlayer?.isPlaying() == true){
                mAudioPlayer?.pause()
            } else {
                mAudioPlayer!!.playUrl(voiceUrl)

                currentVoiceUrl = voiceUrl
                if (mAudioHandler != null) {
                    // sendMessage queues this message on the handler's looper, so it is handled
                    // after the current click callback returns. By then the listener has set
                    // lastSVGAImageView to the tapped row.
                    val msg = Message.obtain()
                    msg.what = 4
                    msg.arg1 = mCurPlayPosition
                    mAudioHandler!!.sendMessage(msg)
                }
            }
        }
    }

    private fun pauseVoice(voiceUrl: String) {
        mAudioPlayer?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback when the fragment is destroyed. Only the view's lifetime is shorter than
        // this.
        mAudioPlayer?.stop()
    }

    /**
     * Handler() binds to the looper of the thread that constructs it, which is the thread that
     * calls playVoice.
     */
    private inner class AudioHandler : Handler() {
        private var allDuration = 0
        private var curDuration = 0
        private var curPlayPosition = 0

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Records the position carried in arg1 before the message is dispatched by code.
            if (msg.what == 4) {
                curPlayPosition = msg.arg1
            }

            when (msg.what) {
                -28 -> {
                    if (lastSVGAImageView != null) {
                        ViewUtils.stopAnimation(lastSVGAImageView)
                        lastSVGAImageView!!.setImageResource(R.drawable.voice_wave_00000)
                        lastSVGAImageView = null
                        currentVoiceUrl = null
                    }
                }
                0 -> {
                    if (lastSVGAImageView != null) {
                        ViewUtils.stopAnimation(lastSVGAImageView)
                        lastSVGAImageView!!.setImageResource(R.drawable.voice_wave_00000)
                        lastSVGAImageView = null
                        currentVoiceUrl = null
                    }
                }
                // Codes 1 and 2 carry an Int in obj. A different payload type throws
                // ClassCastException here.
                1 -> curDuration = msg.obj as Int
                2 -> allDuration = msg.obj as Int
                // Code 3 stops the animation but keeps lastSVGAImageView and currentVoiceUrl.
                3 -> {
                    if (lastSVGAImageView != null) {
                        ViewUtils.stopAnimation(lastSVGAImageView)
                        lastSVGAImageView!!.setImageResource(R.drawable.voice_wave_00000)
                    }
                }
                4 -> {
                    if (lastSVGAImageView != null && lastDurationView != null) {
                        ImageLoader2.playSvga(
                            mContext,
                            lastSVGAImageView,
                            "svga/host_voice.svga"
                        )
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupSexAge(holder: BaseViewHolder?, item: HostItem) {
        val sexAgeView = holder?.getViewOrNull<PowerLinearLayout>(R.id.sexage)
        val sexView = holder?.getViewOrNull<ImageView>(R.id.sex)
        val ageView = holder?.getViewOrNull<TextView>(R.id.age)

        // The birthday is read as text. A four-digit value gets four zeros appended, so 1995
        // becomes "19950000", before it is parsed.
        var birthday = ""+item.birthday
        if (birthday.length == 4) {
            birthday = birthday + "0000"
        }
        // Date.year counts from 1900, and the offset cancels in the difference. Only calendar
        // years count, so a birthday in 2000 gives 24 for any date in 2024.
        val age: Int = Date().year - DateUtils.parseDate(birthday).year

        // Gender 2 and gender 1 each get their own colour and drawable. Any other value hides the
        // badge.
        if (item.gender == 2) {
            sexAgeView?.setBgColor(Color.parseColor("#FF36BCFF"))
            sexView?.setImageResource(R.drawable.boy)
            ageView?.setText(""+age)
            sexAgeView?.visibility = View.VISIBLE
        } else if (item.gender == 1) {
            sexAgeView?.setBgColor(Color.parseColor("#FFFF7397"))
            sexView?.setImageResource(R.drawable.girl)
            ageView?.setText(""+age)
            sexAgeView?.visibility = View.VISIBLE
        } else {
            sexAgeView?.visibility = View.GONE
        }
    }

    override fun useImmersionMode(): Boolean {
        return false
    }

    private fun setRecyclerView() {
        adapter = HostAdapter()
        // Binds the adapter to the list's RecyclerView, which setRecyclerView finds under this
        // fragment's root view.
        adapter.bindToRecyclerViewWithLinearLayoutManager(view!!.findViewById<RecyclerView>(R.id.live_recommend_recycler_view))

        adapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreData()
        }

        adapter.addChildClickViewIds(R.id.host_connect, R.id.live_avatar, R.id.host_voice_container)
        // Inside this lambda, view is the tapped child view, not the fragment's root view.
        adapter.setOnItemChildClickListener { adapter, view, pos ->
            run {
                val item = adapter.getItem(pos) as HostItem
                when (view.id) {
                    R.id.host_connect -> {
                        EventTracker.track("Click_1V1Chat_Call")
                        ModuleLauncher.callSingleChat(mContext, item.uid, item.nick, item.price)
                    }
                    R.id.live_avatar -> {
                        EventTracker.track("Click_1V1Chat")
                        LaunchHelper.openUserProfile(activity, item.uid)
                    }
                    R.id.host_voice_container -> {
                        EventTracker.track("Click_1V1Chat")
                        if (!TextUtils.isEmpty(item.voiceUrl)) {
                            // Stops the wave of the row tapped before, so at most one row animates
                            // at a time.
                            if (lastSVGAImageView != null) {
                                ViewUtils.stopAnimation(lastSVGAImageView)
                                lastSVGAImageView!!.setImageResource(R.drawable.voice_wave_00000)
                            }

                            val voiceUrl = item.voiceUrl
                            // When the dialog is shown, playback waits until its exit button is
                            // pressed.
                            if (!showExitRoomDialog(voiceUrl)) {
                                playVoice(item.voiceUrl)
                            }

                            // These lookups search inside the tapped voice container. They run
                            // even when the dialog defers playback, so a later confirm animates
                            // this row.
                            lastSVGAImageView = view.findViewById(R.id.host_voice)
                            lastDurationView = view.findViewById(R.id.voice_duration)
                        }
                    }
                }
            }
        }
    }

    private fun showExitRoomDialog(voiceUrl: String): Boolean {
        // Either an open floating room window or an active one-to-one chat blocks direct playback.
        if (FloatWindowManager.getInstance().isShowing() || ModuleLauncher.isSingleChatting()) {
            PTPowerDialog.builder(activity)
                .setContent(R.string.exit_room_can_use_function)
                .setCancelText(R.string.cancel)
                .setSureButton(R.string.exit) {
                    if (FloatWindowManager.getInstance().isShowing()) {
                        // exit from fw: leave the room as the window's own close does
                        RoomManager.leaveRoom(RoomManager.getRoomId())
                        // After leaving the room, the FloatCloseEvent is posted through
                        // sendMessage.
                        sendMessage(FloatCloseEvent())
                    } else if (ModuleLauncher.isSingleChatting()) {
                        // exit room
                        ModuleLauncher.closeSingleChat()
                    }
                    playVoice(voiceUrl)
                }
                .showDialog()
            // True tells the caller that a dialog was shown and it must not start playback itself.
            return true
        }
        return false
    }

    /**
     * Called on every row bind, and each call replaces the fragment's single photoAdapter field.
     */
    private fun setupPhotoView(view: RecyclerView, photos: List<UsrPhoto>) {
        if (photos != null && !photos.isEmpty()) {
            view.visibility = View.VISIBLE
            view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Each bind builds a new adapter, so the photos of a recycled row never mix with the
            // previous item's photos.
            photoAdapter = PhotoAdapter()
            view.adapter = photoAdapter
            photoAdapter!!.addData(photos)
        } else {
            view.visibility = View.GONE
        }

        photoAdapter?.addChildClickViewIds(R.id.photo)
        photoAdapter?.setOnItemChildClickListener { adapter, view, pos ->
            run {
                when (view.id) {
                    R.id.photo -> {
                        EventTracker.track("Click_1V1Chat")
                        // Opens the photo viewer with the whole list of this adapter and the
                        // tapped index.
                        LaunchHelper.openPhotos(activity, adapter.data as MutableList<UsrPhoto>, pos)
                    }
                }
            }
        }
    }

    inner class HostAdapter : PTBaseAdapter<HostItem, BaseViewHolder>(R.layout.host_item) {

        override fun convert(holder: BaseViewHolder?, item: HostItem?) {
            bindHostItem(holder, item);
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder);
            // 重新更新语音图标动画状态
            val pos = holder.adapterPosition
            val item = getItemOrNull(pos)
            if (item != null) {
                val waveView = holder.getViewOrNull<ImageView>(R.id.host_voice)
                val durationTxt = holder.getViewOrNull<TextView>(R.id.voice_duration)
                // A matching row gets the playing state again and becomes the view that handler
                // messages act on.
                if (currentVoiceUrl != null && item.voiceUrl == currentVoiceUrl) {
                    lastDurationView = durationTxt
                    lastSVGAImageView = waveView
                    ImageLoader2.playSvga(
                        mContext,
                        waveView,
                        "svga/host_voice.svga"
                    )
                } else {
                    ViewUtils.stopAnimation(waveView)
                    waveView?.setImageResource(R.drawable.voice_wave_00000)
                }
            }
        }

        override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
            super.onViewDetachedFromWindow(holder);
            // 重置语音图标
            val waveView: ImageView? = holder.getViewOrNull(R.id.host_voice)
            ViewUtils.stopAnimation(waveView)
            waveView ?. setImageResource(R.drawable.voice_wave_00000)
        }

        protected fun bindHostItem(holder: BaseViewHolder?, item: HostItem?) {
            val avatarView =
                holder?.getViewOrNull<ImageView>(R.id.live_avatar)
            ImageLoader2.loadAvatar(
                holder?.itemView?.context,
                avatarView,
                item?.avatar,
                R.drawable.ic_mine_avatar
            )

            val photoList =
                holder?.getViewOrNull<RecyclerView>(com.melnotia.kito.R.id.recycler_view)
            // Requires the row layout to contain the photo RecyclerView and the item to have a
            // non-null photos list, otherwise the !! throws.
            setupPhotoView(photoList!!, item!!.photos!!)

            setupSexAge(holder, item)

            val voice = holder?.getViewOrNull<ImageView>(R.id.host_voice)
            val params = voice?.layoutParams as FrameLayout.LayoutParams?
            val paramsMargin12 = ResourceUtils.dp(12f)
            val paramsMargin24 = ResourceUtils.dp(24f)
            // In RTL the icon is mirrored by a 180° rotation and pulled 24dp toward the start. LTR
            // uses start gravity with a 12dp start margin instead.
            if (RtlUtils.isRtl()){
                params?.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                voice?.setRotation(180f)
                voice?.setTranslationX(-paramsMargin24.toFloat())
            } else {
                params?.gravity =  Gravity.START or Gravity.CENTER_VERTICAL
                params?.setMargins(paramsMargin12, 0, 0, 0)
            }

            // Shows the online badge only when item.online is true.
            holder?.setVisible(R.id.host_online, item.online)

            val dollar = ResourceUtils.getString(R.string.x_per_minute, item.price.toString())
            holder?.setText(com.melnotia.kito.R.id.price_min, dollar)

            holder?.setText(R.id.live_name, item.nick.toString())

            val live_name = holder?.getViewOrNull<TextView>(R.id.live_name)

            val ll_host_item_average_score =
                holder?.getViewOrNull<View>(R.id.ll_host_item_average_score)
            // Without a score the name may grow to 130dp. With a score it is capped at 95dp to
            // leave room for the rating.
            if (TextUtils.isEmpty(item.avgScore)) {
                ll_host_item_average_score?.visibility = View.GONE
                live_name?.maxWidth = ResourceUtils.dp(mContext, 130f)
            } else {
                ll_host_item_average_score?.visibility = View.VISIBLE
                holder?.setText(R.id.tv_host_item_average_score, item.avgScore)
                live_name?.maxWidth = ResourceUtils.dp(mContext, 95f)
            }

            val country = Country.getCountry(mContext, item.country)
            // A flag id of 0 means no drawable was found, so the flag is hidden.
            val flagId = Country.getFlag(mContext, country)
            val countryView =
                holder?.getViewOrNull<ImageView>(R.id.host_location)
            if (flagId != 0) {
                countryView?.visibility = View.VISIBLE
                countryView?.setImageResource(flagId)
            } else {
                countryView?.visibility = View.GONE
            }

            holder?.setText(
                R.id.voice_duration,
                if (item.voiceDuration != 0) item.voiceDuration.toString() + "\"" else ""
            )
        }
    }

    inner class PhotoAdapter : PTBaseAdapter<UsrPhoto, BaseViewHolder>(R.layout.host_item_photo) {

        override fun convert(holder: BaseViewHolder, item: UsrPhoto) {
            bindPhoto(holder, item);
        }

        protected fun bindPhoto(
            holder: BaseViewHolder,
            item: UsrPhoto
        ) {
            val photo = holder.getViewOrNull<ImageView>(R.id.photo)
            // Loads the thumbnail with 2dp rounded corners.
            ImageLoader2.loadRoundedImage(
                holder.itemView.context,
                photo,
                item.thumbnail,
                SizeUtils.dp2px(2f)
            )
        }
    }
}
