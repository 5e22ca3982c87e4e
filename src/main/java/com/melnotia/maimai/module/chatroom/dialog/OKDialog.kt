/*
 * Centered confirmation dialog with a message, cancel and OK buttons, and a toggle image. create()
 * stores code and message in the arguments, and onCreate reads them. onViewCreated wires the
 * buttons, then setupView syncs the toggle and title. Confirming writes the toggle state to
 * AppState.selectedFlag and reports code through callback.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.utils.Callback

class OKDialog : BaseDialog() {
    /**
     * Replaced in onCreate by the "code" argument, which reads as 0 when that key is absent.
     */
    var code = 12009
    var message: CharSequence? = null
    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun getLayoutId(): Int = R.layout.dialog_ok

    override fun bindMessages(): Boolean = false

    override fun getWidth() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.host_switch_cancel) as TextView).setOnClickListener {
            dismissAllowingStateLoss()
        }
        (findCachedView(R.id.host_switch_ok) as TextView).setOnClickListener {
            // Dismisses first, then stores the toggle state and passes code with an empty string
            // to the callback; nothing is reported when callback is null, and cancel reports
            // nothing.
            dismissAllowingStateLoss()
            AppState.selectedFlag.set(selected)

            callback?.onCallback(code, "")
        }

        setupView()
    }

    /**
     * Each tap flips selected and swaps the icon to match; the block below sets the starting icon
     * from the current value.
     */
    fun setupView(){
        (findCachedView(R.id.select_pk_only_room) as ImageView).setOnClickListener {

            if (selected){
                selected=false

                (findCachedView(R.id.select_pk_only_room) as ImageView).setImageResource(R.drawable.unselect_arrow)
            }else{
                selected=true

                (findCachedView(R.id.select_pk_only_room) as ImageView).setImageResource(R.drawable.select_arrow)
            }
        }

        if (selected){
            (findCachedView(R.id.select_pk_only_room) as ImageView).setImageResource(R.drawable.select_arrow)

        }else{


            (findCachedView(R.id.select_pk_only_room) as ImageView).setImageResource(R.drawable.unselect_arrow)


        }

        // Without a tv_title view the title is left unset; a null message shows empty text.
        val str =findViewById<TextView>(R.id.tv_title)?:return

        str.text = message
    }


    override fun setOnCallback(callback: Callback<Int, String>) {
        this.callback = callback
    }
    /**
     * Starts true for every new instance; this class never reads AppState.selectedFlag back.
     */
    private var selected:Boolean=true

    var callback: Callback<Int, String>? = null

    var viewCache =  mutableMapOf<Int, android.view.View>()

    fun findCachedView(id: Int): android.view.View? {
        var view1 = viewCache[id]
        if (view1 == null) {
            val element = view
            if (element != null) view1 = element.findViewById(id)
            if (view1 != null) viewCache[id] = view1
        }
        return view1
    }

    fun clearViewCache() {
        viewCache.clear()
    }
    override fun onDestroyView() { super.onDestroyView(); clearViewCache() }

    companion object {
        fun create(code: Int, message: CharSequence): OKDialog {
            return OKDialog().apply {
                arguments = Bundle().apply {
                    putInt("code", code)
                    putCharSequence("message", message)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs arguments, so the dialog must be built through create() or given a bundle; without
        // one this line throws.
        code = arguments!!.getInt("code")
        val bundle = arguments
        if (bundle != null && bundle.containsKey("message"))
            message = arguments?.getCharSequence("message")
    }

}
