/*
 * Binds one recharge product per row, showing its name and its cost as a dollar price.
 */
package com.melnotia.maimai.wallet.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.wallet.R;

/** The recharge products: name and price. */
public class MyWalletAdapter extends PTBaseAdapter<RechargeProductsItem, BaseViewHolder> {

    public MyWalletAdapter() {
        super(R.layout.item_wallet_product);
    }

    @Override
    protected void convert(BaseViewHolder holder, RechargeProductsItem item) {
        holder.setText(R.id.tv_wallet_product_name, item.getProductName());
        // Cost is in hundredths: 499 becomes 4.99 and shows as $4.99; Locale.US keeps the dot as
        // the decimal separator.
        holder.setText(R.id.tv_wallet_product_price, String.format(java.util.Locale.US, "$%.2f", item.getCost() / 100f));
    }
}
