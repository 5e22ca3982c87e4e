package com.melnotia.maimai.module.main.home2;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.net.model.home.HomeCountry;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;


public final class ExploreCountryAdapter extends PTBaseAdapter<HomeCountry, BaseViewHolder> {
    private HomeCountry selectCountry;

    public ExploreCountryAdapter() {
        super(R.layout.item_explore_country);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, HomeCountry item) {
        bindCountry(baseViewHolder, item);
    }

    public final HomeCountry getSelectCountry() {
        return this.selectCountry;
    }

    public final void setSelectCountry(HomeCountry value) {
        boolean changed = true;
        HomeCountry homeCountry = this.selectCountry;
        if (homeCountry == null || !homeCountry.equals(value)) {
            changed = false;
        }
        this.selectCountry = value;
        // Refresh unless the same country was selected again
        if (!changed) {
            notifyDataSetChanged();
        }
    }

    protected void bindCountry(BaseViewHolder baseViewHolder, HomeCountry item) {
        super.convert(baseViewHolder, item);
        ImageView imageView = baseViewHolder == null ? null : (ImageView) baseViewHolder.getViewOrNull(R.id.iv_item_flag);
        TextView tv_item_name = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_item_name);
        if (TextUtils.isEmpty(item == null ? null : item.icon)) {
            if (imageView != null) {
                imageView.setVisibility(8);
            }
        } else {
            if (imageView != null) {
                imageView.setVisibility(0);
            }
            ImageLoader2.loadImage(this.mContext, imageView, item == null ? null : item.icon);
        }
        if (tv_item_name != null) {
            tv_item_name.setText(item == null ? null : item.name);
        }
        PowerLinearLayout powerLinearLayout = (PowerLinearLayout) (baseViewHolder == null ? null : baseViewHolder.itemView);
        HomeCountry homeCountry = this.selectCountry;
        boolean selected = homeCountry != null && homeCountry.equals(item);
        if (selected) {
            if (powerLinearLayout != null) {
                powerLinearLayout.setBgColor(Color.parseColor("#CCFEFF"));
            }
            if (powerLinearLayout != null) {
                powerLinearLayout.setBorderColor(Color.parseColor("#10E1E6"));
            }
            if (powerLinearLayout != null) {
                powerLinearLayout.setBorderWidth(ResourceUtils.dpToPx(1.5f));
                return;
            }
            return;
        }
        if (powerLinearLayout != null) {
            powerLinearLayout.setBgColor(Color.parseColor("#F5F5F5"));
        }
        if (powerLinearLayout != null) {
            powerLinearLayout.setBorderColor(ResourceUtils.getColor(R.color.transparent));
        }
        if (powerLinearLayout != null) {
            powerLinearLayout.setBorderWidth(0);
        }
    }
}
