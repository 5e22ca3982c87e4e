/*
 * Binds a mixed list of HomeItem rows to three layouts. The view type is chosen from which field
 * of the item is set, and convert dispatches on that type. Rooms get a cover, name, formatted id,
 * user count and flag. Banners build an image list and open a web page on tap. Any other row is
 * bound as a group header.
 */
package com.melnotia.maimai.module.main.home2;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.net.model.banner.PageBannerItem;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.AmountFormatter;
import com.sahooz.library.Country;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The home grid: rooms (cover, name, id, people, flag), group headers and the banner. */
public class HomeChatAdapter extends PTBaseAdapter<HomeItem, BaseViewHolder> {
    /**
     * These type ids are registered with their layouts in the constructor, and convert switches on
     * the same values.
     */
    private static final int TYPE_ROOM = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_BANNER = 2;

    public HomeChatAdapter() {
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<HomeItem>() {
            @Override
            protected int getItemType(HomeItem item) {
                // A room takes priority over a banner: an item with both set is drawn as a room.
                // An item with neither is drawn as a group header.
                return item.getHomeInfo() != null ? TYPE_ROOM : item.getHomeBanner() != null ? TYPE_BANNER : TYPE_GROUP;
            }
        }.registerItemType(TYPE_ROOM, R.layout.item_fragment_home_grid)
                .registerItemType(TYPE_GROUP, R.layout.item_home_group)
                .registerItemType(TYPE_BANNER, R.layout.item_home_banner));
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeItem item) {
        switch (holder.getItemViewType()) {
            case TYPE_ROOM:
                bindRoom(holder, item.getHomeInfo());
                break;
            case TYPE_BANNER:
                bindBanner(holder, item);
                break;
            default:
                holder.setText(R.id.tv_item_group_name, item.getGroupName());
                // The "more" label is hidden when getGroupMore is false.
                holder.setGone(R.id.tv_item_group_more, !item.getGroupMore());
                ImageLoader2.load(mContext, holder.getView(R.id.iv_item_group_icon), item.getGroupIcon());
        }
    }

    private void bindRoom(BaseViewHolder holder, HomeRoomListItemInfo room) {
        ImageLoader2.loadImage(mContext, holder.getView(R.id.iv_item_homegrid_cover), room.getCover(), R.drawable.ic_default_grid_cover);
        holder.setText(R.id.tv_item_homegrid_name, room.getName());
        holder.setText(R.id.tv_item_homegrid_id, ResourceUtils.getString(R.string.id_s, String.valueOf(room.getRoomNo())));
        holder.setText(R.id.tv_item_homegrid_num, AmountFormatter.formatCount(room.getUserNum()));
        // A flag of 0 means no resource was found, so the view is hidden. Visibility is set on
        // every bind, so a recycled row never keeps an earlier room's flag.
        int flag = Country.getFlag(mContext, Country.getCountry(mContext, room.getCountry()));
        ImageView flagView = holder.getView(R.id.iv_item_homegrid_flag);
        flagView.setVisibility(flag != 0 ? View.VISIBLE : View.GONE);
        if (flag != 0) {
            flagView.setImageResource(flag);
        }
    }

    /** The banner's pictures; a tap opens its page. */
    private void bindBanner(BaseViewHolder holder, HomeItem item) {
        // URLs are collected in the same order as the items, so a click position picks the same
        // entry from both lists.
        List<PageBannerItem> items = item.getHomeBanner().getBannerList();
        List<String> images = new ArrayList<>();
        for (PageBannerItem banner : items) {
            images.add(banner.getSurl());
        }
        Banner banner = holder.getView(R.id.banner_home);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                ImageLoader2.load(context, imageView, path);
            }
        });
        banner.setImages(images);
        banner.setOnBannerListener(position -> {
            String url = items.get(position).getStourl();
            // An empty link makes the tap do nothing. Otherwise the page opens with an empty
            // title.
            if (!TextUtils.isEmpty(url)) {
                com.melnotia.maimai.components.AppRouter.openWeb(mContext, "", url);
            }
        });
        // start runs on every bind, after the images and the listener are in place.
        banner.start();
    }
}
