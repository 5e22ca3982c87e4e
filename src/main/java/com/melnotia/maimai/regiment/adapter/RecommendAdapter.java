/*
 * Binds each recommended group to one item_regiment_recommend row: the host's avatar, nickname and
 * fan count.
 */
package com.melnotia.maimai.regiment.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.RecommendGroup;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/** Fan groups recommended to a user who has joined none: the host and the group's size. */
public class RecommendAdapter extends PTBaseAdapter<RecommendGroup, BaseViewHolder> {
    public RecommendAdapter() {
        super(R.layout.item_regiment_recommend);
    }

    @Override
    protected void convert(BaseViewHolder holder, RecommendGroup item) {
        ImageLoader2.load(mContext, holder.getView(R.id.iv_avatar), item.avatar, R.drawable.ic_mine_avatar);
        holder.setText(R.id.tv_name, item.nick);
        // The fan count goes through String.valueOf so it is shown as a number; a bare int passed
        // to setText would be taken as a string resource id.
        holder.setText(R.id.tv_fans, String.valueOf(item.fansNum));
    }
}
