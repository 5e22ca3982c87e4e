/*
 * Binds one banner image per extra wallet link, loaded by ImageLoader2 into the row's image view.
 */
package com.melnotia.maimai.wallet.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.wallet.R;

/** The wallet's extra links, one banner each. */
public class WalletExtraAdapter extends PTBaseAdapter<WalletData.ExtraUrl, BaseViewHolder> {

    public WalletExtraAdapter() {
        super(R.layout.item_wallet_extra);
    }

    @Override
    protected void convert(BaseViewHolder holder, WalletData.ExtraUrl item) {
        // Only the banner is bound here; opening the item's link is left to whoever handles the
        // adapter's item clicks.
        ImageLoader2.load(getContext(), (ImageView) holder.getView(R.id.iv_wallet_extra), item.banner);
    }
}
