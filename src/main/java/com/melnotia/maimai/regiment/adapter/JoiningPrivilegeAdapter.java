/*
 * Binds each privilege of a fan group to one item_regiment_privilege row. The item's img is loaded
 * into the icon view and its desc becomes the row's text.
 */
package com.melnotia.maimai.regiment.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.Privilege;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/** A fan group's member privileges: an icon and a line each. */
public class JoiningPrivilegeAdapter extends PTBaseAdapter<Privilege, BaseViewHolder> {
    public JoiningPrivilegeAdapter() {
        super(R.layout.item_regiment_privilege);
    }

    @Override
    protected void convert(BaseViewHolder holder, Privilege item) {
        ImageLoader2.load(mContext, holder.getView(R.id.iv_img), item.img);
        holder.setText(R.id.tv_desc, item.desc);
    }
}
