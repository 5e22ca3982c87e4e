/*
 * Shows a horizontal row of recommended users. Each cell is sized to a fixed fraction of the
 * screen width and shows an avatar and a nickname. A wave marker appears when the item asks for
 * it, and an add button appears only for users not yet followed. The constructor registers that
 * add button so the base adapter reports taps on it as child clicks.
 */
package com.melnotia.maimai.module.main.home2;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.home.HomeTopRecBean;
import com.melnotia.maimai.net.model.home.HomeTopRecUser;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.glide.GlideImageLoader;

public class HomeFocusAdapter extends PTBaseAdapter<HomeTopRecBean, BaseViewHolder> {

    public HomeFocusAdapter() {
        super(R.layout.mine_scroll_item);
        addChildClickViewIds(R.id.iv_home_focus_add);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeTopRecBean item) {
        // Five items fill the screen; with more, a half item hints that the row scrolls
        float v = 5;
        if (getItemCount()>5) {
            v = 5.5f;
        }
        // The int cast truncates. On a 1080 px wide screen, five or fewer items give 1080/5 = 216
        // px per cell, and six or more give 1080/5.5 = 196 px.
        int width = (int) (ScreenUtils.getScreenWidth(AppContext.getContext())/v);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        layoutParams.width = width;

        ImageView mImageView = helper.getView(R.id.scroll_item_img);
        View iv_l = helper.getView(R.id.iv_home_focus_wave);
        View iv_v = helper.getView(R.id.iv_home_focus_add);

        if (item.showWave) {
            iv_l.setVisibility(View.VISIBLE);
        }else {
            iv_l.setVisibility(View.GONE);
        }

        if (!item.followed) {
            iv_v.setVisibility(View.VISIBLE);
        }else {
            iv_v.setVisibility(View.GONE);
        }
        HomeTopRecUser user = item.user;
        // Avatar and nickname are set only when a user is attached, with the default avatar
        // drawable used as the image placeholder.
        if (user != null) {
            GlideImageLoader.loadImage(mContext, mImageView, user.avatar,
                    R.drawable.ic_mine_avatar);
            helper.setText(R.id.scroll_item_content, item.user.nick);
        }
    }
}
