/*
 * Lays out airdrop gift cells for the item_air_drop_gift layout. Each cell is sized to a quarter
 * of the usable screen width and shows the gift image, name and price, resolved from the gift id,
 * plus the item's count.
 */
package com.melnotia.maimai.airdrop.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.airdrop.model.AirdropGiftItem;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.data.gift.GiftTypeChecker;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.ui.glide.ImageLoader;

import java.util.List;

public class AirdropGiftAdapter extends PTBaseAdapter {
    /**
     * Used for screen width and image loading, because convertGift reads it on every bind.
     */
    Context context;

    public AirdropGiftAdapter(Context context, List<AirdropGiftItem> data) {
        super(R.layout.item_air_drop_gift, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertGift(helper, (AirdropGiftItem)item);
    }

    protected void convertGift(BaseViewHolder helper, final AirdropGiftItem item) {
        // A null gift leaves the image URL, name and price empty, but the count is still shown.
        Gift gift = GiftTypeChecker.getGift(item.getGiftId());
        // four items per row
        helper.itemView.getLayoutParams().width = (ScreenUtils.getScreenWidth(context) - DensityUtil.dp2px(28.0F)) / 4;
        // Cell width is (screen width - 28dp) / 4 with integer division; at density 3, 28dp is
        // 84px, so a 1080px screen gives (1080 - 84) / 4 = 249px.
        ImageLoader.loadImage(context, (ImageView) helper.getView(R.id.gift_iv), gift != null ? gift.getGUrl() : "");
        // The count gets an asterisk prefix, so 5 is shown as "*5".
        helper.setText(R.id.gift_num_tv, "*" + item.getNum());
        helper.setText(R.id.gift_name_tv, gift != null ? gift.getGiftName() : "");
        // Concatenating with "" turns the money value into its string form.
        helper.setText(R.id.gift_price, gift != null ? gift.getMoney() + "" : "");
    }
}
