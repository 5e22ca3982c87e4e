package com.melnotia.maimai.vegetable.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.utils.AmountFormatter;
import com.melnotia.maimai.vegetable.R;
import com.melnotia.maimai.vegetable.bean.VegetableRank;

import kotlin.Metadata;

@Metadata(mv = {1, 6, 0}, k = 1, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0015¨\u0006\t"}, d2 = {"Lcom/melnotia/maimai/vegetable/adapter/VegetableRankAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/vegetable/bean/VegetableRank;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "vegetable_kitoGooglePlayRelease"}, xi = 48)
public final class VegetableRankAdapter extends PTBaseAdapter {
    protected void convertRank(BaseViewHolder helper, VegetableRank item) {
        super.convert(helper, item);
        TextView tvRank = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_item_rank);
        ImageView ivAvatar = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_item_avatar);
        TextView tvName = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_item_name);
        IconTextLayout itlCoin = helper == null ? null : (IconTextLayout) helper.getViewOrNull(R.id.itl_item_coin);
        PowerImageView ivSex = helper == null ? null : (PowerImageView) helper.getViewOrNull(R.id.iv_item_sex);
        int adapterPosition = helper == null ? 0 : helper.getAdapterPosition();
        if (tvRank != null) {
            tvRank.setText(String.valueOf(adapterPosition + 3));
        }
        ImageLoader2.load(this.mContext, ivAvatar, item == null ? null : item.headPortrait);
        if (tvName != null) {
            tvName.setText(item == null ? null : item.nickname);
        }
        if (itlCoin != null) {
            itlCoin.setText(AmountFormatter.formatAmount(item == null ? 0L : item.amount));
        }
        if ((item == null ? 0 : item.gender) > 0) {
            if (ivSex != null) {
                ivSex.setVisibility(0);
            }
            Integer gender = item == null ? null : Integer.valueOf(item.gender);
            if (gender != null && gender.intValue() == 1) {
                if (ivSex != null) {
                    ivSex.setImageResource(R.drawable.girl);
                }
                if (ivSex != null) {
                    ivSex.setBgColor(Color.parseColor("#FF7397"));
                }
                return;
            }
            if (gender != null && gender.intValue() == 2) {
                if (ivSex != null) {
                    ivSex.setImageResource(R.drawable.boy);
                }
                if (ivSex != null) {
                    ivSex.setBgColor(Color.parseColor("#36BCFF"));
                    return;
                }
                return;
            }
            return;
        }
        if (ivSex != null) {
            ivSex.setVisibility(8);
        }
    }

    public VegetableRankAdapter() {
        super(R.layout.vegetable_item_rank);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        convertRank(helper, (VegetableRank) item);
    }
}
