/*
 * Keeps the room's tarot state for the panel. init stores the activity and subscribes to tarot
 * pushes. toggle fetches the game and opens TarotDialog, or dismisses it if it is open. clear
 * dismisses the panel, unsubscribes and drops both the activity and the game. init must come
 * first, since with no activity toggle does nothing. info is written by both the fetch and the
 * pushes, and TarotDialog reads it.
 */
package com.melnotia.maimai.tarot

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.notify.NotifyIds
import com.melnotia.maimai.notify.NotifyRegistry
import com.melnotia.maimai.tarot.api.TarotApi
import com.melnotia.maimai.tarot.bean.TarotInfo
import com.melnotia.maimai.tarot.dialog.TarotDialog
import com.melnotia.maimai.tarot.notify.TarotNotify
import com.melnotia.maimai.utils.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The room's tarot game: its panel opened and closed over the room, the game kept from the server and its pushes. */
class TarotManager private constructor() {
    /**
     * Held until clear, which nulls it so the activity can be released.
     */
    private var activity: FragmentActivity? = null

    /** The room's game as last heard. */
    var info: TarotInfo? = null

    fun init(activity: FragmentActivity) {
        this.activity = activity
        NotifyRegistry.register(NotifyIds.TAROT, TarotNotify::class.java)
        EventBusHelper.register(this)
    }

    /** Opens the panel with the game fetched, or closes it when it is open. */
    fun toggle() {
        val fm = activity?.supportFragmentManager ?: return
        // The dialog's tag is how an open panel is found, so a second toggle closes the panel
        // instead of fetching again.
        if (fm.findFragmentByTag(TarotDialog.TAG) != null) {
            close()
            return
        }
        TarotApi.info().subscribe(object : ResponseCallback<HttpResponse<TarotInfo>>() {
            override fun onSuccess(data: HttpResponse<TarotInfo>?) {
                info = data?.data
                // The fragment manager is looked up again because clear may have dropped the
                // activity while the request ran.
                TarotDialog.show(activity?.supportFragmentManager)
            }

            override fun onFailure(e: BaseException?) {
                // Toasts only when the exception has not already shown the server's message.
                if (e != null && !e.showServerMsg()) ToastUtils.show(e.message)
            }
        })
    }

    fun close() {
        (activity?.supportFragmentManager?.findFragmentByTag(TarotDialog.TAG) as? TarotDialog)?.dismissAllowingStateLoss()
    }

    fun clear() {
        close()
        EventBusHelper.unregister(this)
        info = null
        activity = null
    }

    /**
     * Priority 1 delivers the push here before TarotDialog's default-priority subscriber on the
     * main thread, so info is updated before the panel redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onTarotNotify(notify: TarotNotify) {
        info = notify.info
    }

    companion object {
        @JvmStatic
        val instance: TarotManager by lazy { TarotManager() }
    }
}
