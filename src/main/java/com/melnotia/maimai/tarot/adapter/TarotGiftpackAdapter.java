/*
 * RecyclerView adapter for a tarot gift pack list. Each item is cast to Gift and fills a
 * tarot_item_giftpack row: the image is loaded by URL, the name is set, and the price is formatted
 * by AmountFormatter.
 */
package com.melnotia.maimai.tarot.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.bean.Gift;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.utils.AmountFormatter;

import java.util.List;

public class TarotGiftpackAdapter extends PTBaseAdapter {
    public TarotGiftpackAdapter(List data) {
        super(R.layout.tarot_item_giftpack, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // An item that is not a Gift throws ClassCastException here, since the raw List accepts
        // any element type.
        fillGiftItem(helper, (Gift) item);
    }

    protected void fillGiftItem(BaseViewHolder helper, Gift item) {
        ImageView photo = (ImageView) helper.getView(R.id.iv_item_giftpack_photo);
        TextView name = (TextView) helper.getView(R.id.tv_item_giftpack_name);
        TextView money = (TextView) helper.getView(R.id.tv_item_giftpack_money);

        // mContext comes from the base adapter. The price text is formatted by AmountFormatter.
        ImageLoader.load(mContext, photo, item.getUrl());
        name.setText(item.getGiftName());
        money.setText(AmountFormatter.format(item.getPrice()));
    }
}
