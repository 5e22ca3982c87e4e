package com.melnotia.maimai.regiment.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.FansGroup;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.FansGroupMedalView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.DateUtils;


public final class GuardAdapter extends PTBaseAdapter<FansGroup, BaseViewHolder> {
    public GuardAdapter() {
        super(R.layout.item_regiment_my_guard);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, FansGroup item) {
        bindGroup(baseViewHolder, (FansGroup) item);
    }

    protected void bindGroup(BaseViewHolder baseViewHolder, FansGroup fansGroup) {
        long createTime;
        super.convert(baseViewHolder, fansGroup);
        ImageView ivAvatar = baseViewHolder == null ? null : (ImageView) baseViewHolder.getViewOrNull(R.id.iv_avatar);
        TextView tvName = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_name);
        PowerTextView btnWear = baseViewHolder == null ? null : (PowerTextView) baseViewHolder.getViewOrNull(R.id.btn_wear);
        TextView tvTime = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_time);
        FansGroupMedalView fansGroupMedalView = baseViewHolder == null ? null : (FansGroupMedalView) baseViewHolder.getViewOrNull(R.id.view_fansmedal);
        if (fansGroupMedalView != null) {
            fansGroupMedalView.setData(fansGroup == null ? null : fansGroup.fansGroupMedal);
        }
        ImageLoader2.load(this.mContext, ivAvatar, fansGroup == null ? null : fansGroup.avatar, R.drawable.ic_mine_avatar);
        if (tvName != null) {
            tvName.setText(fansGroup != null ? fansGroup.name : null);
        }
        if (fansGroup == null) {
            createTime = 0;
        } else {
            createTime = fansGroup.createTime;
        }
        // createTime is stored in seconds
        long createTimeMillis = createTime * 1000;
        if (tvTime != null) {
            tvTime.setText(String.valueOf(DateUtils.formatTime(createTimeMillis, DateUtils.FORMAT_DATE_TIME)));
        }
        if (fansGroup != null && fansGroup.wear) {
            if (btnWear != null) {
                btnWear.setText(ResourceUtils.getString(R.string.regiment_takepff));
            }
            if (btnWear != null) {
                btnWear.setBgGradientColor(new int[]{Color.parseColor("#FFBE73"), Color.parseColor("#FF7A3A")});
                return;
            }
            return;
        }
        if (btnWear != null) {
            btnWear.setText(ResourceUtils.getString(R.string.regiment_wear));
        }
        if (btnWear != null) {
            btnWear.setBgGradientColor(new int[]{Color.parseColor("#A15CFC"), Color.parseColor("#ED5BF2")});
        }
    }
}
