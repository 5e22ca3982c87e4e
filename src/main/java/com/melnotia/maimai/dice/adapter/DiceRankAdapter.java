package com.melnotia.maimai.dice.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.utils.AmountFormatter;
import com.melnotia.maimai.dice.R;
import com.melnotia.maimai.dice.bean.DiceRank;


public final class DiceRankAdapter extends PTBaseAdapter<DiceRank, BaseViewHolder> {
    protected void convertRank(BaseViewHolder helper, DiceRank item) {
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

    public DiceRankAdapter() {
        super(R.layout.dice_item_rank);
    }

    @Override
    public void convert(BaseViewHolder helper, DiceRank item) {
        convertRank(helper, item);
    }
}
