/*
 * Binds ZoneGarageCar items into fragment_zone_garage_item rows. Each row shows the whole days
 * left until the car's deadline in amber, or an expired label in grey, and loads the car image
 * with the default gift drawable as its fallback.
 */
package com.melnotia.maimai.module.user;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.net.model.jce.ZoneGarageCar;
import com.melnotia.maimai.ui.glide.ImageLoader2;

public final class ZoneGarageAdapter extends PTBaseAdapter<ZoneGarageCar, BaseViewHolder> {
    public ZoneGarageAdapter() {
        super(R.layout.fragment_zone_garage_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, ZoneGarageCar item) {
        super.convert(helper, item);
        ImageView ivHorse = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_horse);
        TextView tvHorseName = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_horse_name);
        // A null item counts as deadline 0, so the remainder is negative and the row shows as
        // expired.
        long deadline = (item == null ? 0 : item.deadline) - System.currentTimeMillis();
        // Integer division by one day in milliseconds drops any part day. With 36 hours left, day
        // is 1; with 20 hours left, day is 0.
        long day = deadline / (24 * 60 * 60 * 1000);
        // Less than one full day left, or none at all, takes the expired branch.
        if (day > 0) {
            if (tvHorseName != null) {
                tvHorseName.setText(ResourceUtils.getString(R.string.zone_garage_day_left, String.valueOf(day)));
            }
            if (tvHorseName != null) {
                tvHorseName.setTextColor(Color.parseColor("#FCBB3D"));
            }
        }else{
            if (tvHorseName != null) {
                tvHorseName.setText(ResourceUtils.getString(R.string.zone_garage_day_expired));
            }
            if (tvHorseName != null) {
                tvHorseName.setTextColor(Color.parseColor("#C1C2C8"));
            }
        }
        ImageLoader2.load(mContext, ivHorse, item==null?null:item.img, R.drawable.ic_gift_default);
    }
}
