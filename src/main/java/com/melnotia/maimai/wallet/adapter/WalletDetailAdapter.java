/*
 * Binds one wallet record per row: its subject, its creation time as date and minute, and its
 * value signed by the record's oper.
 */
package com.melnotia.maimai.wallet.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.pay.WalletDetail;
import com.melnotia.maimai.wallet.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The wallet records: what, when and the amount, added (oper 1) or taken. */
public class WalletDetailAdapter extends PTBaseAdapter<WalletDetail, BaseViewHolder> {

    public WalletDetailAdapter() {
        super(R.layout.item_wallet_detail);
    }

    @Override
    protected void convert(BaseViewHolder holder, WalletDetail item) {
        holder.setText(R.id.tv_wallet_detail_subject, item.subject);
        holder.setText(R.id.tv_wallet_detail_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(item.createTime)));
        // Any oper other than 1 shows a minus: value 50 with oper 1 gives +50, with oper 2 gives
        // -50.
        holder.setText(R.id.tv_wallet_detail_value, (item.oper == 1 ? "+" : "-") + item.value);
    }
}
