/*
 * Shows a list of videos fetched for a given source and posts a play event when one is tapped; the
 * companion also offers a dialog that changes the current room's type. newInstance puts the source
 * into the arguments, and onCreate reads it back before onViewCreated calls loadData. loadData
 * either reuses the cached data list or fetches from MaiMaiAgent, and both paths end in
 * setupRecycerView. Each row's tap handlers send a PlayVideoEvent carrying the tapped item and the
 * adapter's full list. changeRoomType runs only from the dialog's confirm button.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp
import com.melnotia.maimai.net.model.jce.RoomTypeInfo
import com.melnotia.maimai.net.model.video.YoutubeData
import com.melnotia.maimai.net.model.video.YoutubeVideo
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.utils.roomManager.RoomPermissionUtils
import kotlin.jvm.JvmStatic

class VideoListFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(source: Int): VideoListFragment {
            val f = VideoListFragment()
            val args = Bundle()
            args.putInt("source", source)
            f.arguments = args
            return f
        }

        var youtubeSearch = 0

        fun showChangeRoom(context: Context, fragment: BaseFragment) {
            val roomTypes: List<RoomTypeInfo>? = AppState.roomTypes.get()
            val listName: MutableList<String> = ArrayList()
            var checkedItemId = -1
            if (roomTypes != null) {
                // Picks the first entry whose name matches the current room's type name. With no
                // room info, -1 is passed to getRoomType.
                for (i in roomTypes.indices) {
                    val type = roomTypes[i]
                    if (TextUtils.equals(
                            type.name,
                            RoomPermissionUtils.getRoomType(
                                RoomManager.getRoomInfo()?.eType ?: -1
                            )
                                ?.name
                        ) && checkedItemId == -1
                    ) {
                        checkedItemId = i
                    }
                    listName.add(type.name)
                }
            }

            // The context is cast to BaseActivity, so any other kind of context throws
            // ClassCastException here.
            PTPowerDialog.newBuilder(context as BaseActivity)
                .setTitle(R.string.video_ClosetheTVroom)
                .setCancelText(ResourceUtils.getString(R.string.cancel))
                .setSureButton(ResourceUtils.getString(R.string.ok)) { view: View -> changeRoomType(fragment, view) }
                .showDialog()
        }

        /**
         * Requests room type 1 for the current user and the room's lUid, sending 0 as the peer
         * when there is no room info. The subscription goes through fragment.addObserver, so it is
         * tied to the fragment passed in.
         */
        private fun changeRoomType(fragment: BaseFragment, view: View) {
            val myUid = AppState.currentUser.get().lUid
            val peerUid = RoomManager.getRoomInfo()?.lUid ?: 0
            fragment.addObserver(
                MaiMaiAgent.roomTypeUpdate(myUid, peerUid, 1)
                    .subscribeWith(object : ResponseCallback<HttpResponse<ChangeRoomTypeRsp?>>() {
                        fun handleChangeRoomType(rsp: HttpResponse<ChangeRoomTypeRsp?>?) {
                            // Sets the local room info to type 1 without reading the response
                            // body. The CloseRoom event is then posted only when that type differs
                            // from 22.
                            RoomManager.getRoomInfo().eType = 1
                            if (RoomManager.getRoomInfo().eType != 22) {
                                EventBus.post(EventAction(EventAction.Action.CloseRoom))
                            }
                        }

                        override fun onSuccess(rsp: HttpResponse<ChangeRoomTypeRsp?>?) {
                            handleChangeRoomType(rsp)

                        }

                        override fun onFailure(e: BaseException?) {
                            // The generic failure toast appears only when showServerMsg returns
                            // false.
                            if (!e?.showServerMsg()!!) {
                                ToastUtils2.show(R.string.failed)
                            }
                        }
                    })
            )
        }
    }

    /**
     * When this is non-null, loadData rebinds it instead of fetching again. onDestroyView clears
     * it, so a recreated view fetches again unless the list is set from outside first.
     */
    var data: List<YoutubeVideo>? = null
    private var source = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_list_view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Without arguments, source stays 0.
            source = args.getInt("source")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        data = null
    }

    /**
     * Cached data is shown and the method returns early, so no request is made in that case.
     */
    fun loadData() {
        if (data != null) {
            data?.let {
                setupRecycerView(it)
            }
            return
        }

        addObserver(
            MaiMaiAgent.getVideos(AppState.token, source)
                .subscribeWith(object : ResponseCallback<HttpResponse<YoutubeData>?>() {
                    fun handleResponse(response: HttpResponse<YoutubeData>?) {

                        // A null response leaves the list unbound, and no error is shown.
                        if (response != null) {
                            setupRecycerView(response.data.videos)
                        }
                    }

                    override fun onSuccess(response: HttpResponse<YoutubeData>?) {
                        handleResponse(response)
                    }
                }))
    }

    /**
     * Each call builds a new adapter and binds it to recycler_view in the current view.
     * toMutableList gives the adapter its own copy, so later changes to the caller's list don't
     * reach it.
     */
    fun setupRecycerView(data: List<YoutubeVideo>) {
        val adapter = MyAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(view?.findViewById<RecyclerView>(R.id.recycler_view))
        adapter.setNewInstance(data.toMutableList())
    }

    /**
     * Rows use fragment_video_item. As an inner class, it can reach the fragment's activity for
     * image loading.
     */
    inner class MyAdapter : PTBaseAdapter<YoutubeVideo, BaseViewHolder>(R.layout.fragment_video_item) {
        override fun convert(holder: BaseViewHolder?, item: YoutubeVideo) {
            // The poster view may be null. In that case it is still passed to the image loader,
            // and no click listener is set on it.
            val post: ImageView? = holder?.getViewOrNull(R.id.post)
            ImageLoader2.loadRoundedImage(activity, post, item.thumbnail, ResourceUtils.dpToPx(2f))
            holder?.setText(R.id.title, item.title)
            holder?.setText(R.id.name, "${item.channelTitle}")
            holder?.setText(R.id.views, item.viewCount.toString() + " " + ResourceUtils.getString(R.string.video_view))
            // Duration arrives in seconds and is turned into milliseconds for the formatter; 125
            // becomes 125000 ms and shows as "02:05". UTC keeps the device time zone from shifting
            // the result. An hour or more also shows hours, so 3725 s shows "01:02:05".
            holder?.setText(R.id.duration, DateUtils.format(item.duration.toLong() * 1000, if (item.duration.toLong() >= 3600) "HH:mm:ss" else "mm:ss", DateUtils.UTC))
            // Tapping the poster calls playVideo, while tapping elsewhere on the row calls
            // openVideo. Both post the same event.
            post?.setOnClickListener { view: View ->
                playVideo(
                    item,
                    this,
                    view
                )
            }
            holder?.itemView?.setOnClickListener { view: View ->
                openVideo(
                    item,
                    this,
                    view
                )
            }
        }

        private fun playVideo(item: YoutubeVideo, adapter: MyAdapter, view: View) {
            // Sends the tapped item together with the adapter's whole list, so the receiver also
            // gets the videos around it.
            EventBus.post(PlayVideoEvent(item, adapter.data))
        }

        private fun openVideo(item: YoutubeVideo, adapter: MyAdapter, view: View) {
            EventBus.post(PlayVideoEvent(item, adapter.data))
        }
    }
}
