/*
 * Lists the config's prices as tappable rows with the current price selected, and on a tap hands
 * the price to the parent HostServiceFragment and closes. The config travels in the arguments
 * bundle that createDialog sets, so it is read back from there, including after the dialog is
 * recreated.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.model.live.HostPriceConfig

/** The host picks a price a minute from the config's list; the service page sends it. */
class HostPriceDialog : BaseDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_host_price

    override fun bindMessages(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments or no config, this returns before any row is added, which leaves an
        // empty dialog.
        val config = arguments?.getSerializable(KEY_CONFIG) as HostPriceConfig? ?: return
        val list = view.findViewById<LinearLayout>(R.id.host_price_list)
        // orEmpty turns a null priceList into no rows.
        for (price in config.priceList.orEmpty()) {
            val row = layoutInflater.inflate(R.layout.item_host_price, list, false) as TextView
            row.text = ResourceUtils.getString(R.string.x_per_minute, price.toString())
            // Marks the row equal to the config's current price: with prices 10, 20, 30 and price
            // 20, only the middle row is selected.
            row.isSelected = price == config.price
            // The price reaches HostServiceFragment only when this dialog was shown as that
            // fragment's child; from any other parent the tap just closes the dialog.
            row.setOnClickListener {
                (parentFragment as? HostServiceFragment)?.updatePrice(price)
                dismissAllowingStateLoss()
            }
            list.addView(row)
        }
    }

    companion object HostPriceDialogFactory {
        private const val KEY_CONFIG = "config"

        /**
         * Use this factory so the config lands in arguments, where onViewCreated reads it.
         */
        fun createDialog(config: HostPriceConfig): HostPriceDialog {
            return HostPriceDialog().apply {
                arguments = Bundle().apply { putSerializable(KEY_CONFIG, config) }
            }
        }
    }
}
