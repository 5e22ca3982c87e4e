/*
 * Holds the shared state of a voice chat room screen as PublishSubjects that other components push
 * events into and subscribe to, and runs the room network requests. Requests go through
 * MaiMaiAgent, and each resulting subscription is registered through addObserver, so onCleared
 * disposes all of them together. The two room-info fetchers wrap an HTTP call in an Observable. On
 * success with data, it opens the room through ChatRoomNavigator and then emits the response once.
 */
package com.melnotia.maimai.module.chatroom

import androidx.lifecycle.ViewModel
import com.melnotia.log.Logger
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.module.chatroom.dialog.RoomGameDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.DanmakuItem
import com.melnotia.maimai.net.model.DanmakuItemData
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp
import com.melnotia.maimai.net.model.jce.RegimentEnterNotify
import com.melnotia.maimai.net.model.jce.TokenChangeNotify
import com.melnotia.maimai.net.model.room.RoomGameConfig
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.io.IOException

class VoiceChatViewModel : ViewModel() {

    /**
     * Each subject delivers only the values pushed after a subscriber attaches and replays
     * nothing, so a subscriber must attach before the event is sent.
     */
    var follow = PublishSubject.create<Boolean>()
    var roomGameConfig = PublishSubject.create<RoomGameConfig>()
    var roomGames = PublishSubject.create<ArrayList<RoomGameDialog.RoomGame>>()

    var showGame = PublishSubject.create<Int>()
    var isShowInput = PublishSubject.create<Boolean>()

    var editRoomName = PublishSubject.create<String>()
    var showInputWithString = PublishSubject.create<String>()
    var setupView = PublishSubject.create<Int>()
    var lockRoom = PublishSubject.create<Boolean>()
    var updateHeader = PublishSubject.create<String>()

    var showDanmaInput = PublishSubject.create<DanmakuItemData>()
    var addDanmu = PublishSubject.create<DanmakuItem>()

    var enterRoomShowing = PublishSubject.create<RoomInterface.UserEnterMsg>()

    var regimentEnter = PublishSubject.create<RegimentEnterNotify>()
    var acceptPk = PublishSubject.create<Long>()

    var finishRoom = PublishSubject.create<Boolean>()

    var tokenChangeNotify = PublishSubject.create<TokenChangeNotify>()
    var openSetting = PublishSubject.create<Boolean>()

    var updateRoomBG = PublishSubject.create<String>()

    var onRoomInfoEvent = PublishSubject.create<ChatRoomInterface.getRoomInfo>()

    var updateRoomCover = PublishSubject.create<String>()

    var refreshAllRoomContent = PublishSubject.create<String>()

    /**
     * Created lazily on the first addObserver call and reset to null in onCleared.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * A null argument fails with a NullPointerException at the !! assertion. After onCleared, the
     * next call builds a fresh composite.
     */
    fun addObserver(disposable: Disposable?) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable!!)
    }

    /**
     * Disposes every request registered through addObserver in one step; setting the field to null
     * lets a later addObserver start over.
     */
    override fun onCleared() {
        super.onCleared()
        if (compositeDisposable != null) {
            compositeDisposable?.dispose()
            compositeDisposable = null
        }
    }

    /**
     * RoomConfigObserver handles the result and nothing is returned to the caller; the request
     * stays registered until onCleared.
     */
    fun getRoomConfig() {
        addObserver(MaiMaiAgent.getRoomConfig().subscribeWith(RoomConfigObserver()))
    }

    /**
     * 进入房间接口
     */
    fun fetchRoomInfo(roomId: Long, password: String? = null): Observable<GetRoomInfoRsp> {
        // The Observable is cold, so each subscriber starts its own request. The inner HTTP
        // subscription is held by the view model's composite, so it lives until onCleared and not
        // only as long as the returned Observable. Without a password, the one-argument overload
        // of getEnterRoomInfo is used.
        return Observable.create { emitter ->
            addObserver((if (password == null) MaiMaiAgent.getEnterRoomInfo(roomId) else MaiMaiAgent.getEnterRoomInfo(roomId, password))
                .subscribeWith(object : ResponseCallback<HttpResponse<GetRoomInfoRsp>>() {
                    override fun onSuccess(response: HttpResponse<GetRoomInfoRsp>) {
                        Logger.tag("MaiMaiAgent").info("/room/effective/enter %s", response)
                        if (response.data != null) {
                            val rsp = response.data!!
                            // Navigation happens before the emission, so subscribers receive the
                            // response after the room has been opened.
                            ChatRoomNavigator.open(rsp.tRoomInfo)
                            emitter.onNext(response.data)
                        } else {
                            emitter.onError(IOException("failed"))
                        }
                        // When data was null, the stream has already ended with the IOException,
                        // and RxJava ignores this onComplete.
                        emitter.onComplete()
                    }

                    // A failure ends the stream with the error, and no onComplete follows.
                    override fun onFailure(e: BaseException) {
                        emitter.onError(e)
                    }
                }))
        }
    }

    /**
     * 拉取房间信息接口
     */
    fun fetchRoomInfoAndSubscribe(roomId: Long): Observable<GetRoomInfoRsp> {
        // Follows the same flow as fetchRoomInfo but takes no password and does not log the
        // response. It calls getRoomInfo with the current user session.
        return Observable.create { emitter ->
            addObserver(MaiMaiAgent.getRoomInfo(UserSession.current(), roomId)
                .subscribeWith(object : ResponseCallback<HttpResponse<GetRoomInfoRsp>>() {
                    override fun onSuccess(response: HttpResponse<GetRoomInfoRsp>) {
                        if (response.data != null) {
                            val rsp = response.data!!
                            ChatRoomNavigator.open(rsp.tRoomInfo)
                            emitter.onNext(response.data)
                        } else {
                            emitter.onError(IOException("failed"))
                        }
                        emitter.onComplete()
                    }

                    override fun onFailure(e: BaseException) {
                        emitter.onError(e)
                    }
                }))
        }
    }
}
