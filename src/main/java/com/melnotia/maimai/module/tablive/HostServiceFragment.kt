/*
 * Shows a host's per-minute price and order switch, loads the config through MaiMaiAgent and sends
 * changes back. Each load runs on lazyData and on every onVisible, and ends in bindPriceConfig.
 * That method stores the config in hostPriceConfigData, fills the views and rebinds the click and
 * switch listeners to that config. Price changes go through updatePrice, which reloads the config
 * once the server accepts them. A switch toggle may first show HostSwithDialog, then calls
 * updateOrderSwitch, which keeps or undoes the switch and the stored orderSwitch depending on the
 * server's answer.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.HostPriceConfig
import com.melnotia.maimai.ui.widget.SwitchButton

class HostServiceFragment : BaseFragment() {
    private var hostPriceDialog: HostPriceDialog?= null
    var hostSwithDialog: HostSwithDialog?= null
    /**
     * The last config that was bound. It is null until the first successful load, and while it is
     * null updatePrice sends nothing.
     */
    var hostPriceConfigData: HostPriceConfig?  = null
    var hostTipsDialog: HostTipsDialog?= null

    companion object HostServiceFragmentFactory{
        fun createFragment():HostServiceFragment{
            val fragment =
                HostServiceFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_host_service
    }

    /**
     * Loads only when a view exists, because bindPriceConfig reads its views through requireView.
     */
    override fun lazyData() {
        super.onVisible()
        if(view!=null){
            this.loadHostPriceConfig()
        }
    }

    fun loadHostPriceConfig(){
        // An empty onFailure ignores load errors, so the previously bound values stay on screen.
        MaiMaiAgent.getHostPriceConfig().subscribeWith(object : ResponseCallback<HttpResponse<HostPriceConfig>>(){
            override fun onSuccess(t: HttpResponse<HostPriceConfig>?) {
                // The view check covers a response that arrives after the view is gone, where
                // requireView would throw.
                if(t?.data!=null && view!=null){
                    bindPriceConfig(t.data)
                }
            }

            override fun onFailure(e: BaseException?) {

            }
        })
    }


    /**
     * Reloads every time the fragment becomes visible, so the displayed price follows changes on
     * the server.
     */
    override fun onVisible() {
        super.onVisible()
        //更新价格
        this.loadHostPriceConfig()
    }

    fun updatePrice(newPrice: Long) {
        // Sends no request when nothing is loaded or the price is unchanged: with a stored price
        // of 10, newPrice 10 does nothing and newPrice 12 triggers the call.
        if(hostPriceConfigData!=null && hostPriceConfigData!!.price != newPrice){
            MaiMaiAgent.updatePrice(newPrice).subscribeWith(object : ResponseCallback<HttpResponse<String>>() {
                override fun onSuccess(t: HttpResponse<String>?) {
                    // Fetches the config again instead of patching it locally, so the screen shows
                    // the price the server stored.
                    loadHostPriceConfig()
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()!!
                }
            })
        }
    }

    private fun bindPriceConfig(t: HostPriceConfig?) {
        this.hostPriceConfigData = t
        // The arrow is hidden when canUpdatePrice is false, but the price row click listener below
        // is still set.
        if(t!!.canUpdatePrice){
            requireView().findViewById<ImageView>(R.id.price_arrow).visibility = View.VISIBLE
        }else{
            requireView().findViewById<ImageView>(R.id.price_arrow).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.price_min).text = ResourceUtils.getString(R.string.x_per_minute, t?.price.toString())
        requireView().findViewById<SwitchButton>(R.id.setting_switch).setCheckedImmediatelyNoEvent(t!!.orderSwitch)
        requireView().findViewById<RelativeLayout>(R.id.price_container).setOnClickListener{
            showPriceDialog(t)
        }
        // The listeners are replaced on each bind, so they capture the most recently loaded config
        // t.
        requireView().findViewById<SwitchButton>(R.id.setting_switch).setOnCheckedChangeListener{
                button,isChecked ->
            hostPriceDialog?.dismissAllowingStateLoss()
            hostSwithDialog = HostSwithDialog.HostSwitchDialogCompanion.createDialog()
            // The tip dialog appears only when orders are being turned on and the stored flag
            // still allows the tip. The update then waits for the dialog to close, whichever of
            // its buttons closed it.
            if(AppState.showHostSwitchTip.get() && isChecked){
                hostSwithDialog?.show(childFragmentManager,"HostSwithDialog")
                hostSwithDialog?.setOnDismissListener {
                    updateOrderSwitch(isChecked,t)
                }
            }else{
                updateOrderSwitch(isChecked,t)
            }
        }
    }

    /**
     * The server decides the final state. On success the switch keeps isChecked, and on any
     * failure both the switch and t.orderSwitch go back to !isChecked.
     */
    private fun updateOrderSwitch(isChecked:Boolean,t:HostPriceConfig?){
        MaiMaiAgent.updateOrderSwitch(isChecked).subscribeWith(object: ResponseCallback<HttpResponse<String>>(){
            override fun onSuccess(response: HttpResponse<String>?) {
                t?.orderSwitch = isChecked
                view?.findViewById<SwitchButton>(R.id.setting_switch)?.setCheckedImmediatelyNoEvent(isChecked)
            }

            override fun onFailure(e: BaseException?) {
                // Codes 12009 and 12010 get a HostTipsDialog built from the code and the server
                // message, which replaces any open one. Other errors show the server message
                // instead.
                if(e!=null && e.getmErrCode( )== 12009){
                    //自己显示对话框提示
                    hostTipsDialog?.dismissAllowingStateLoss()
                    hostTipsDialog = HostTipsDialog.HostTipsDialogFactory.create(12009, e?.message!!)
                    hostTipsDialog?.showAllowingStateLoss(childFragmentManager,"HostTipsDialog")
                }else if(e!=null && e.getmErrCode() == 12010){
                    hostTipsDialog?.dismissAllowingStateLoss()
                    hostTipsDialog = HostTipsDialog.HostTipsDialogFactory.create(12010,e?.message!!)
                    hostTipsDialog?.showAllowingStateLoss(childFragmentManager,"HostTipsDialog")
                }else{
                    e?.showServerMsg()!!
                }
                t?.orderSwitch = !isChecked
                view?.findViewById<SwitchButton>(R.id.setting_switch)?.setCheckedImmediatelyNoEvent(!isChecked)
            }
        })
    }

    private fun showPriceDialog(t: HostPriceConfig?) {
        if(t == null){
            return
        }
        // Closes an earlier price dialog first, so only one is open at a time.
        hostPriceDialog?.dismiss()
        hostPriceDialog = HostPriceDialog.HostPriceDialogFactory.createDialog(t)
        hostPriceDialog?.show(childFragmentManager,"HostPriceDialog")
    }

    override fun useImmersionMode(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
