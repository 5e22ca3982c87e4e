/*
 * Shows the call page and mirrors SingleChatManager while the page is open. It registers as a chat
 * listener in onCreate and unregisters in onDestroy. Through that listener it gets order updates,
 * duration ticks and the end of the call. Mic toggles and hang-up go back to the manager. The name
 * and the waiting text come from the order, and the time talked comes only from ticks.
 */
package com.melnotia.maimai.singlechat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melnotia.kito.singlechat.R
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.common.util.s
import com.melnotia.maimai.singlechat.SingleChatManager
import com.melnotia.maimai.singlechat.bean.OrderDetails

/** The call's page: the other side's name, the state or the time talked, the mic and hang-up. */
class SingleChatActivity : AppCompatActivity(), SingleChatManager.SingleChatListener {

    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            // With no activity, the Application context starts the page, and a non-activity
            // context needs FLAG_ACTIVITY_NEW_TASK to start one.
            val context = activity ?: AppContext.getContext()
            val intent = Intent(context, SingleChatActivity::class.java)
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var stateText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_chat)
        stateText = findViewById(R.id.single_chat_state)
        val manager = SingleChatManager.instance
        findViewById<TextView>(R.id.single_chat_hang_up).setOnClickListener { manager.closeChatRequest() }
        val mic = findViewById<TextView>(R.id.single_chat_mic)
        // Selected means the mic is off. After each toggle it is read back from the manager rather
        // than flipped locally, so the view shows the state the manager holds.
        mic.isSelected = !manager.isMicEnable()
        mic.setOnClickListener {
            manager.setMicEnable(!manager.isMicEnable())
            mic.isSelected = !manager.isMicEnable()
        }
        manager.addChatListener(this)
        // Applies the current order at once, so the page fills in without waiting for the next
        // update.
        onOrderUpdated(manager.orderDetails)
    }

    override fun onDestroy() {
        SingleChatManager.instance.removeChatListener(this)
        super.onDestroy()
    }

    override fun onDurationTick(seconds: Int) {
        // Shows minutes and seconds, e.g. 125 becomes "02:05". Minutes are not capped, so 6000
        // gives "100:00".
        stateText.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    override fun onOrderUpdated(order: OrderDetails?) {
        // The other side is the visitor when this user is the host, else the host. A null order
        // leaves the name empty.
        val other = if (SingleChatManager.instance.meIsHost()) order?.visit else order?.host
        findViewById<TextView>(R.id.single_chat_name).text = other?.nickname ?: ""
        // Any status but 2, including a null order, shows the waiting text. At 2 the text is left
        // to onDurationTick.
        if (order?.status != 2) {
            stateText.text = s(R.string.single_chat_waiting)
        }
    }

    override fun onCallEnded() {
        finish()
    }
}
