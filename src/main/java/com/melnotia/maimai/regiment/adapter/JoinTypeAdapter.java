package com.melnotia.maimai.regiment.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.JoinTypeInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/** The ways to join a fan group (a gold price each), one row a way. */
public class JoinTypeAdapter extends PTBaseAdapter<JoinTypeInfo, BaseViewHolder> {
    public JoinTypeAdapter() {
        super(R.layout.item_regiment_join_type);
    }

    @Override
    protected void convert(BaseViewHolder holder, JoinTypeInfo item) {
        ImageLoader2.load(mContext, holder.getView(R.id.iv_img), item.img);
        holder.setText(R.id.tv_value, String.valueOf(item.value));
    }
}
