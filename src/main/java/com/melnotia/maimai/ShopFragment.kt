/*
 * Bottom sheet showing the user's gold and ticket balances, which it gets from a single request
 * for the gold draw's info, plus buttons to close it or open recharge. The request's subscription
 * is handed to addObserver together with the dialog.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.components.AppRouter
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.GoldLotteryInfo

/** The gold draw's shop sheet: the gold and tickets held, and the way to buy more gold. */
class ShopFragment : BottomDialog() {
    override fun getLayoutId(): Int = R.layout.fragment_gdshop

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.back_btn).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.recharge).setOnClickListener { AppRouter.goRecharge(mActivity) }
        // The balances are fetched only once, when the view is created. A recharge made through
        // the button does not update them while the sheet stays open.
        addObserver(MaiMaiAgent.fetchGDInfo().subscribeWith(object : ResponseCallback<HttpResponse<GoldLotteryInfo>>() {
            override fun onSuccess(resp: HttpResponse<GoldLotteryInfo>?) {
                // A response with no data leaves both labels showing the layout's own text.
                val info = resp?.data ?: return
                // Shown as plain numbers, for example a goldBalance of 1500 appears as "1500".
                view.findViewById<TextView>(R.id.gold).text = info.goldBalance.toString()
                view.findViewById<TextView>(R.id.yuan).text = info.ticketBalance.toString()
            }
        }))
    }

    companion object {
        @JvmStatic
        fun newInstance() = ShopFragment()
    }
}
