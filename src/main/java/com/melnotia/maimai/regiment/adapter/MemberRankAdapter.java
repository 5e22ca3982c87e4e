package com.melnotia.maimai.regiment.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.user.FansGroupMemberMedal;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.RankUserInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.FansMemberMedalView;


public final class MemberRankAdapter extends PTBaseAdapter {
    public MemberRankAdapter() {
        super(R.layout.item_regiment_member);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        bindMember(baseViewHolder, (RankUserInfo) item);
    }

    protected void bindMember(BaseViewHolder baseViewHolder, RankUserInfo rankUserInfo) {
        super.convert(baseViewHolder, rankUserInfo);
        FansGroupMemberMedal medal = null;
        ImageView ivRank = baseViewHolder == null ? null : (ImageView) baseViewHolder.getViewOrNull(R.id.iv_rank);
        TextView tvRank = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_rank);
        ImageView ivAvatar = baseViewHolder == null ? null : (ImageView) baseViewHolder.getViewOrNull(R.id.iv_avatar);
        TextView tvName = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_name);
        TextView tvAmount = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_amount);
        FansMemberMedalView fansMemberMedalView = baseViewHolder == null ? null : (FansMemberMedalView) baseViewHolder.getViewOrNull(R.id.view_fansmedal);
        Integer position = baseViewHolder == null ? null : Integer.valueOf(baseViewHolder.getAdapterPosition());
        // Positions 1 to 3 show a rank image, all others show the number
        if (position != null && position.intValue() == 1) {
            if (tvRank != null) {
                tvRank.setVisibility(8);
            }
            if (ivRank != null) {
                ivRank.setVisibility(0);
            }
            if (ivRank != null) {
                ivRank.setImageResource(R.mipmap.ic_regiment_rank_1);
            }
        } else if (position != null && position.intValue() == 2) {
            if (tvRank != null) {
                tvRank.setVisibility(8);
            }
            if (ivRank != null) {
                ivRank.setVisibility(0);
            }
            if (ivRank != null) {
                ivRank.setImageResource(R.mipmap.ic_regiment_rank_2);
            }
        } else if (position != null && position.intValue() == 3) {
            if (tvRank != null) {
                tvRank.setVisibility(8);
            }
            if (ivRank != null) {
                ivRank.setVisibility(0);
            }
            if (ivRank != null) {
                ivRank.setImageResource(R.mipmap.ic_regiment_rank_3);
            }
        } else {
            if (tvRank != null) {
                tvRank.setVisibility(0);
            }
            if (ivRank != null) {
                ivRank.setVisibility(8);
            }
            if (tvRank != null) {
                tvRank.setText(String.valueOf(position));
            }
        }
        ImageLoader2.load(this.mContext, ivAvatar, rankUserInfo == null ? null : rankUserInfo.avatar, R.drawable.ic_mine_avatar);
        if (tvName != null) {
            tvName.setText(rankUserInfo == null ? null : rankUserInfo.nick);
        }
        if (tvAmount != null) {
            tvAmount.setText(String.valueOf(rankUserInfo == null ? null : Long.valueOf(rankUserInfo.amount)));
        }
        if (fansMemberMedalView != null) {
            if (rankUserInfo != null) {
                medal = rankUserInfo.fansGroupMemberMedal;
            }
            fansMemberMedalView.setData(medal);
        }
    }
}
