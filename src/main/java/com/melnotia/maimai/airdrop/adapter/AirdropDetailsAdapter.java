/*
 * Binds each draw-log row of an airdrop detail list to the item_air_drop_details layout. Each row
 * shows the receiver's avatar, nickname and gender/age badge, the gift's picture and name looked
 * up by gift id, and the formatted draw time. convert receives untyped list items and passes them
 * to convertDetail as DrawLog.
 */
package com.melnotia.maimai.airdrop.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.airdrop.model.DrawLog;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.data.gift.GiftTypeChecker;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.UserSexAge;
import com.melnotia.maimai.utils.DateUtils;

import java.util.List;

public class AirdropDetailsAdapter extends PTBaseAdapter {

    public AirdropDetailsAdapter(List data) {
        super(R.layout.item_air_drop_details, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast assumes every list element is a DrawLog; any other type throws
        // ClassCastException here.
        convertDetail(helper, (DrawLog)item);
    }

    /**
     * drawTime is held in seconds and is multiplied by 1000 for DateUtils, so 1700 becomes 1700000
     * ms before formatting.
     */
    protected void convertDetail(final BaseViewHolder helper, final DrawLog item) {
        //头像
        ImageLoader.loadRoundedImage(mContext, (ImageView) helper.getView(R.id.iv_receive_avatar), item.getUser().getAvatar(), 8);
        //昵称
        helper.setText(R.id.tv_receive_name, item.getUser().getNick());
        //礼物图片、名称
        Gift gift = GiftTypeChecker.getGift(item.getGiftId());
        // When GiftTypeChecker has no gift for the id, an empty URL and an empty name are shown
        // instead of failing.
        ImageLoader.loadImage(mContext, ((ImageView) helper.getView(R.id.iv_gift)), gift == null ? "" : gift.getGUrl());
        helper.setText(R.id.tv_gift_name, gift != null ? gift.getGiftName() : "");
        //领取时间
        helper.setText(R.id.tv_receive_time, DateUtils.format(item.getDrawTime() * 1000L, DateUtils.DATE_TIME_PATTERN, DateUtils.DISPLAY_PATTERN));
        //性别年龄
        ((UserSexAge) helper.getView(R.id.user_sex_and_age)).setSexAndAge(item.getUser().getGender(), item.getUser().getBirthday());
    }
}
