/*
 * Turns a numeric "cmd" sent by the web page under the bridge name "command" into a native action
 * run on the hosting fragment's activity. Each branch reads its argument with opt getters, so a
 * missing key becomes 0 or "" instead of throwing. Command 8 goes through chat(), which requests a
 * chat session and passes the response to ChatSessionObserver. That observer saves the
 * conversation locally if it is new, then opens the chat screen.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import android.text.TextUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.dallevex.keke.R
import com.melnotia.maimai.AppConfig2.ServerConfig
import com.melnotia.maimai.UserSessionHelper
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.AppCommon.DensityUtil
import com.melnotia.maimai.components.AppRouter
import com.melnotia.maimai.components.ModuleLauncher
import com.melnotia.maimai.components.RegimentComponentUtils
import com.melnotia.maimai.db.AppDatabase
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.launch.LaunchHelper as LaunchRouter
import com.melnotia.maimai.module.main.broadcast.BroadMsgActivity
import com.melnotia.maimai.module.task.UserTaskActivity
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.im.Conversation
import com.melnotia.maimai.net.model.im.LastChatMessage
import com.melnotia.maimai.oversea.ui.ReportActivity
import com.melnotia.maimai.oversea.ui.chat.ChatActivity
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler
import com.melnotia.maimai.utils.Callback
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class CmdHandler : BaseWebViewHandler() {
    override fun handleName(): String {
        return "command"
    }

    /**
     * Any cmd value without a branch (for example 10 or 11) does nothing. After a JSONException is
     * caught, the page still gets its reply.
     */
    override fun handler(data: String?, function: CallBackFunction?) {
        try {
            val jsonObject = JSONObject(data)
            // optInt returns 0 when "cmd" is absent or not numeric, and no branch matches 0.
            when (jsonObject.optInt("cmd")) {
                1 -> {
                    val roomId = jsonObject.optLong("roomId")
                    ChatRoomNavigator.enterRoom(weakFragment()?.get()?.mActivity, roomId.toLong())
                }
                2 -> {
                    val uid = jsonObject.optLong("uid")
                    LaunchRouter.openUserProfile(weakFragment()?.get()?.mActivity, uid.toLong())
                }
                3 -> {
                    LaunchRouter.openRecharge(weakFragment()?.get()?.mActivity, null)
                }
                4 -> {
                    ModuleLauncher.openPkSquare(weakFragment()?.get()?.mActivity, 0)
                }
                5 -> {
                    BroadMsgActivity.start(weakFragment()?.get()?.mActivity)
                }
                6 -> {
                    UserTaskActivity.start(weakFragment()?.get()?.mActivity, 0)
                }
                7 -> {
                    val url = jsonObject.optString("value")
                    LaunchRouter.openWebView(weakFragment()?.get()?.mActivity, "", url, null)
                }
                8 -> {
                    // "value" must be a nested object here; if it is not, an empty one is used, so
                    // uid becomes 0 and message becomes "".
                    val uid2 = jsonObject.optJSONObject("value") ?: JSONObject()
                    val uid = uid2.optLong("uid")
                    val type = uid2.optInt("type")
                    val message = uid2.optString("message")
                    // chat() needs a BaseActivity because it registers its subscription on it. The
                    // null callback means no result code is reported for this route.
                    chat(weakFragment()?.get()?.mActivity as BaseActivity?, uid, message, null)
                }
                9 -> {
                    weakFragment()?.get()?.reload()
                }
                12 -> {
                    val uid = jsonObject.optLong("value")
                    ReportActivity.navToReport(weakFragment()?.get()?.mActivity, 2, uid)
                }
                13 -> {
                    val id = jsonObject.optLong("value")
                    // The page address is badgeUrl, a slash and the id, so id 42 gives badgeUrl +
                    // "/42". The title comes from a string resource.
                    LaunchRouter.openWebView(weakFragment()?.get()?.mActivity, DensityUtil.getString(R.string.Badge), ServerConfig.badgeUrl + "/" + id, null)
                }
                14 -> {
                    val regId = jsonObject.optLong("value")
                    RegimentComponentUtils.openRegimentActivity(weakFragment()?.get()?.mActivity, regId)
                }
                15 -> {
                    val userId = jsonObject.optLong("value")
                    AppRouter.openRoomUserDialog(weakFragment()?.get()?.mActivity, userId)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The page always gets an empty JSON object "{}", whatever the command did.
        function?.onCallBack(JSONObject().toString())
    }

    /**
     * Returns silently without an activity. Otherwise it asks the server for a session between the
     * current user (getUid2) and uid, and hands the subscription to the activity through
     * addObserver.
     */
    fun chat(activity: BaseActivity?, uid: Long, message: String, callback: Callback<Int, Any>?) {
        if (activity == null) return
        activity.addObserver(MaiMaiAgent.createChatSession(UserSessionHelper.getUid2(), uid).subscribeWith(ChatSessionObserver(callback, activity, message)))
    }

    // 回调码：1000 失败，1001 成功
    internal class ChatSessionObserver(private val callback: Callback<Int, Any>?, private val activity: BaseActivity, private val message: String) : BaseObserver<HttpResponse<Conversation>>() {
        override fun onSuccess(o: HttpResponse<Conversation>) {
            handleConversation(o)
        }

        override fun onFailure(e: BaseException) {
            callback?.onCallback(1000, "")

        }

        /**
         * Only a response with success set is processed. Any other response, and any error thrown
         * while saving or opening the chat, reports code 1000 to the callback.
         */
        fun handleConversation(conversationHttpResponse: HttpResponse<Conversation>) {
            if (conversationHttpResponse.success) {
                // subscribeOn(Schedulers.io()) moves the database lookup and insert off the
                // calling thread. There is no observeOn, so ChatActivity.start and the callback
                // also run on the io scheduler.
                activity.addObserver(Observable.just(conversationHttpResponse.data)
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer<Conversation> {
                            val conversation = it
                            // The lookup key is the conversation gid turned into a string.
                            val query = AppDatabase.getInstance(activity).conversationDao().findConversationByGid(conversationHttpResponse.data.gid.toString())
                            // An existing conversation is left as it is, so the message is not
                            // written into it. The chat screen still opens with that message.
                            if (query == null) {
                                conversation.uid = UserSessionHelper.getUid2()
                                // With an empty message, no last-message preview is set. Otherwise
                                // the preview gets the message and the current time in
                                // milliseconds.
                                if (!TextUtils.isEmpty(message)) {
                                    conversation.last = LastChatMessage()
                                    conversation.last.createTime = System.currentTimeMillis()
                                    conversation.last.content = message
                                }
                                AppDatabase.getInstance(activity).conversationDao().insertConversation(conversation)
                            }
                            ChatActivity.start(activity, conversationHttpResponse.data, -1010, message)
                            callback?.onCallback(1001, "")

                        }, Consumer<Throwable> {
                    callback?.onCallback(1000, "")

                }))
            } else {
                callback?.onCallback(1000, "")
            }
        }
    }

}
