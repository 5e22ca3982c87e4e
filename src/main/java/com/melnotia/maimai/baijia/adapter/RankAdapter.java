package com.melnotia.maimai.baijia.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.bj.R;
import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.utils.AmountFormatter;

import kotlin.Metadata;

@Metadata(mv = {1, 6, 0}, k = 1, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0015¨\u0006\t"}, d2 = {"Lcom/melnotia/maimai/baijia/adapter/RankAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/net/model/bj/ActivityRank;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "baijia_kitoGooglePlayRelease"}, xi = 48)
public final class RankAdapter extends PTBaseAdapter<ActivityRank, BaseViewHolder> {
    
    public RankAdapter() {
        super(R.layout.baijia_item_rank);
    }
    
    @java.lang.Override()
    protected void convert(@org.jetbrains.annotations.Nullable()
    BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    ActivityRank item) {
        super.convert(helper, item);
        TextView rankView = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_item_rank);
        ImageView avatarView = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_item_avatar);
        TextView nameView = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_item_name);
        IconTextLayout coinLayout = helper == null ? null : (IconTextLayout) helper.getViewOrNull(R.id.itl_item_coin);
        PowerImageView sexView = helper == null ? null : (PowerImageView) helper.getViewOrNull(R.id.iv_item_sex);
        int position = helper == null ? 0 : helper.getAdapterPosition();
        if (rankView != null) {
            // 列表从第 4 名开始
            rankView.setText(String.valueOf(position + 3));
        }
        ImageLoader2.loadImage(mContext, avatarView, item == null ? null : item.avatar);
        if (nameView != null) {
            nameView.setText(item == null ? null : item.nick);
        }
        if (coinLayout != null) {
            coinLayout.setText(AmountFormatter.formatAmount(item == null ? 0L : item.amount));
        }
        int gender = item == null ? 0 : item.gender;
        if (gender > 0) {
            if (sexView != null) {
                sexView.setVisibility(android.view.View.VISIBLE);
            }
            if (gender == 1) {
                if (sexView != null) {
                    sexView.setImageResource(R.drawable.girl);
                }
                if (sexView != null) {
                    sexView.setBgColor(Color.parseColor("#FF7397"));
                }
            } else if (gender == 2) {
                if (sexView != null) {
                    sexView.setImageResource(R.drawable.boy);
                }
                if (sexView != null) {
                    sexView.setBgColor(Color.parseColor("#36BCFF"));
                }
            }
        } else if (sexView != null) {
            sexView.setVisibility(android.view.View.GONE);
        }
    }
}
