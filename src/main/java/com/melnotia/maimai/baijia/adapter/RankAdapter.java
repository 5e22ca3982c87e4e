/*
 * Binds an ActivityRank into a leaderboard row. It shows a rank number derived from the adapter
 * position, loads the avatar through ImageLoader2, and sets the nickname, the amount formatted by
 * AmountFormatter, and a gender badge. Every view lookup tolerates a null holder or a missing view
 * id.
 */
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

public final class RankAdapter extends PTBaseAdapter<ActivityRank, BaseViewHolder> {
    
    public RankAdapter() {
        super(R.layout.baijia_item_rank);
    }
    
    @java.lang.Override()
    protected void convert(@org.jetbrains.annotations.Nullable()
    BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    ActivityRank item) {
        super.convert(helper, item);
        // A null helper makes every view reference null and the position 0, so only the avatar
        // load call still runs.
        TextView rankView = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_item_rank);
        ImageView avatarView = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_item_avatar);
        TextView nameView = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_item_name);
        IconTextLayout coinLayout = helper == null ? null : (IconTextLayout) helper.getViewOrNull(R.id.itl_item_coin);
        PowerImageView sexView = helper == null ? null : (PowerImageView) helper.getViewOrNull(R.id.iv_item_sex);
        // The displayed rank comes from the holder's current adapter position, not from the item.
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
            // A null item formats as amount 0.
            coinLayout.setText(AmountFormatter.formatAmount(item == null ? 0L : item.amount));
        }
        // A gender of 0 or below hides the badge. Gender 1 shows the girl drawable on one
        // background color, and gender 2 shows the boy drawable on another. Values above 2 make
        // the badge visible but leave its image and color untouched.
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
