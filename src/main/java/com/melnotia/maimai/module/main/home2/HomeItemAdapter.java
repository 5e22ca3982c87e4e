/*
 * Binds the home room list. Each room becomes a card in the view type chosen by the delegate,
 * showing a country flag, cover, optional border, room number, name, user count and room-type
 * label. addData and setNewData pass the incoming rows to ListDiffHelper for this adapter before
 * the base adapter stores them. That helper is released when the adapter leaves its RecyclerView.
 * Each card's AudioRateView animates only between attach and detach of its view. Binding the grid
 * card at position 0 also publishes that room to AppGlobals.homeRoomItem.
 */
package com.melnotia.maimai.module.main.home2;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.ui.glide.GlideImageLoader;
import com.melnotia.maimai.ui.widget.AudioRateView;
import com.melnotia.maimai.ui.widget.LabelView;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;
import com.melnotia.maimai.utils.ListDiffHelper;
import com.melnotia.maimai.utils.AmountFormatter;
import com.melnotia.maimai.utils.roomManager.RoomPermissionUtils;
import com.sahooz.library.Country;

import java.util.Collection;
import java.util.List;

import me.jessyan.autosize.AutoSize;

public class HomeItemAdapter extends PTBaseAdapter<HomeRoomListItemInfo, BaseViewHolder> {

    /**
     * Kept for callers through setGridSpan and getGridSpan. Column placement in bindGridItem uses
     * position parity instead.
     */
    private int gridSpan;
    /**
     * View type keys. The constructor ties each to its layout, and convert switches on them to
     * pick the bind method.
     */
    private static final int typeGrid = 0;
    private static final int typeSingle = 1;


    /**
     * Picks the view type per item. As written, it returns the grid type for each item regardless
     * of its content.
     */
    private MultiTypeDelegate<HomeRoomListItemInfo> typeDelegate = new MultiTypeDelegate<HomeRoomListItemInfo>() {
        @Override
        protected int getItemType(HomeRoomListItemInfo itemInfo) {
            return typeGrid;
        }
    };

    public HomeItemAdapter() {
        super(null);

        // The delegate must be registered before any holder is created, because it supplies the
        // layout inflated for each type.
        typeDelegate.registerItemType(typeGrid, R.layout.item_fragment_home_grid);
        typeDelegate.registerItemType(typeSingle, R.layout.item_fragment_home_single);
        setMultiTypeDelegate(typeDelegate);
    }

    public void setGridSpan(int span) {
        gridSpan = span;
    }

    public int getGridSpan() {
        return gridSpan;
    }

    @Override
    public void addData(@NonNull Collection<? extends HomeRoomListItemInfo> newData) {
        // The helper sees the new rows before the base adapter appends them. The flag is false
        // here and true in setNewData, where the whole list is replaced.
        ListDiffHelper.of(this).update(newData, false);
        super.addData(newData);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the update calls in addData and setNewData, ending the helper's work for this
        // adapter once it is detached.
        ListDiffHelper.of(this).release();
    }

    @Override
    public void setNewData(@Nullable List<HomeRoomListItemInfo> data) {
        ListDiffHelper.of(this).update(data, true);
        super.setNewData(data);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reapply AutoSize density for the hosting activity before inflating
        if(parent.getContext() instanceof Activity)
            AutoSize.autoConvertDensityOfGlobal((Activity) parent.getContext());
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A holder inflates only one of the two layouts, so one of these lookups comes back null
        // and is skipped. The other starts animating when the card appears.
        AudioRateView gridAudioRateView = holder.getView(R.id.iv_item_homegrid_play);
        if (gridAudioRateView != null) {
            gridAudioRateView.startAnimation();
        }
        AudioRateView singleAudioRateView = holder.getView(R.id.iv_item_homesingle_play);
        if (singleAudioRateView != null) {
            singleAudioRateView.startAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        // Mirrors the attach logic, so cards scrolled off screen or recycled stop their animation.
        super.onViewDetachedFromWindow(holder);
        AudioRateView gridAudioRateView = holder.getView(R.id.iv_item_homegrid_play);
        if (gridAudioRateView != null) {
            gridAudioRateView.stopAnimation();
        }
        AudioRateView singleAudioRateView = holder.getView(R.id.iv_item_homesingle_play);
        if (singleAudioRateView != null) {
            singleAudioRateView.stopAnimation();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeRoomListItemInfo item) {
        // The type comes from the registered delegate. A value other than the two keys binds
        // nothing.
        int itemType = helper.getItemViewType();
        switch (itemType) {
            case typeGrid: {
                bindGridItem(helper, item);
                break;
            }
            case typeSingle: {
                bindSingleItem(helper, item);
                break;
            }
        }
    }

    private void bindGridItem(BaseViewHolder helper, HomeRoomListItemInfo item) {
        // The adapter position drives two things: the global first-room reference and the
        // left/right column choice below.
        final int index = helper.getAdapterPosition();
        if (index == 0) {
            // Each time position 0 is rebound, the shared reference is replaced with the room now
            // at the top.
            AppGlobals.homeRoomItem = item;
        }
        PowerRelativeLayout coverLayout = helper.getView(R.id.cv_item_homegrid_cover);
        ImageView coverImageView = helper.getView(R.id.iv_item_homegrid_cover);

        ImageView flagImageView = helper.getView(R.id.iv_item_homegrid_flag);
        TextView idTextView = helper.getView(R.id.tv_item_homegrid_id);
        TextView nameTextView = helper.getView(R.id.tv_item_homegrid_name);
        TextView numTextView = helper.getView(R.id.tv_item_homegrid_num);
        LabelView labelView = helper.getView(R.id.lv_item_homegrid_label);


        // A flag resource id of zero is treated as no flag. The view is then hidden so a recycled
        // card does not keep an earlier room's flag.
        Country country = Country.getCountry(mContext, item.getCountry());
        int resourceId = Country.getFlag(mContext, country);
        if (resourceId != 0) {
            flagImageView.setVisibility(View.VISIBLE);
            flagImageView.setImageResource(resourceId);
        } else {
            flagImageView.setVisibility(View.GONE);
        }
        ImageView borderImageView = helper.getView(R.id.iv_item_homegrid_border);
        ImageView cornerImageView = helper.getView(R.id.iv_item_homegrid_corner);

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
        RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams) borderImageView.getLayoutParams();
        RelativeLayout.LayoutParams cornerParams = (RelativeLayout.LayoutParams) cornerImageView.getLayoutParams();

        // Even positions sit in the left column, odd ones in the right
        if (index % 2 == 0) {
            // For the left column, the cover gets 14dp on the outer edge and 4.5dp toward the
            // middle, and the right column mirrors this. Two neighbouring covers therefore sit 4.5
            // + 4.5 = 9dp apart. For example, position 3 is odd, so it takes the right-column
            // margins.
            coverParams.setMarginStart(ResourceUtils.dpToPx(mContext, 14.F));
            coverParams.setMarginEnd(ResourceUtils.dpToPx(mContext, 4.5F));
            // The corner badge is flush with the cover end in the left column but inset 9.5dp in
            // the right column, matching the larger outer margin there.
            cornerParams.setMarginEnd(0);
        } else {
            coverParams.setMarginStart(ResourceUtils.dpToPx(mContext, 4.5F));
            coverParams.setMarginEnd(ResourceUtils.dpToPx(mContext, 14.F));
            cornerParams.setMarginEnd(ResourceUtils.dpToPx(mContext, 9.5F));
        }

        // When a border URL is present, the border image takes over: the corner badge is hidden
        // and the cover is drawn with no rounding or clipping.
        if(!TextUtils.isEmpty(item.borderUrl)){
            cornerImageView.setVisibility(View.GONE);
            coverLayout.setRoundRadius(0);
            coverLayout.setClip(false);
            GlideImageLoader.loadImage(mContext, borderImageView, item.borderUrl);
        }else {
            // Without a border, recommended rooms get a 6dp rounded, clipped cover plus the corner
            // badge. Both branches clear the border image, so a reused card drops a border loaded
            // for a previous room.
            if(item.isRec()){
                int px = ResourceUtils.dpToPx(mContext, 6.0F);
                cornerImageView.setVisibility(View.VISIBLE);
                coverLayout.setRoundRadius(px);
                coverLayout.setClip(true);
                borderImageView.setImageDrawable(null);
            }else{
                cornerImageView.setVisibility(View.GONE);
                coverLayout.setRoundRadius(0);
                coverLayout.setClip(false);
                borderImageView.setImageDrawable(null);
            }
        }
        // Any cover URL containing ".gif" anywhere goes through the GIF loader, and every other
        // URL goes through the static loader. Both use the same default cover as placeholder.
        if (!TextUtils.isEmpty(item.getCover()) && item.getCover().contains(".gif")) {
            GlideImageLoader.loadGif(mContext, coverImageView, item.getCover(), R.drawable.ic_default_grid_cover);
        } else {
            GlideImageLoader.loadImage(mContext, coverImageView, item.getCover(), R.drawable.ic_default_grid_cover, 10);
        }
        try {
            // The room number is concatenated with "" to turn it into a string argument for the
            // id_s format. Any throwable while filling the three texts is caught, and the texts
            // keep whatever they showed before.
            idTextView.setText(ResourceUtils.formatString(R.string.id_s, new Object[]{item.getRoomNo() + ""}));
            nameTextView.setText(item.getName());
            numTextView.setText(AmountFormatter.formatCount(item.getUserNum()));
        } catch (Throwable ex) {
        }

        // The label shows only when the room type is known and has a non-empty short name.
        // Otherwise it is hidden, so reused cards clear it.
        RoomTypeInfo roomType = RoomPermissionUtils.getRoomType(item.getType());
        if (roomType != null && !TextUtils.isEmpty(roomType.shortName)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setLabel(roomType.shortName, item.getType());
        } else {
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * Single-row variant. It follows the same flag, id, name, count and label rules as the grid
     * card, but shows the cover as an avatar and recommendation as a separate badge. It has no
     * position-dependent margins, border or global side effect.
     */
    private void bindSingleItem(BaseViewHolder helper, HomeRoomListItemInfo item) {
        ImageView avatarImageView = helper.getView(R.id.iv_item_homesingle_avatar);
        ImageView recommendImageView = helper.getView(R.id.iv_item_homesingle_recommend);
        ImageView flagImageView = helper.getView(R.id.iv_item_homesingle_flag);
        TextView idTextView = helper.getView(R.id.tv_item_homesingle_id);
        TextView nameTextView = helper.getView(R.id.tv_item_homesingle_name);
        TextView numTextView = helper.getView(R.id.tv_item_homesingle_num);
        LabelView labelView = helper.getView(R.id.lv_item_homesingle_label);

        Country country = Country.getCountry(mContext, item.getCountry());
        int resourceId = Country.getFlag(mContext, country);
        if (resourceId != 0) {
            flagImageView.setVisibility(View.VISIBLE);
            flagImageView.setImageResource(resourceId);
        } else {
            flagImageView.setVisibility(View.GONE);
        }

        GlideImageLoader.loadImage(mContext, avatarImageView, item.getCover(), R.drawable.ic_mine_avatar);
        // The badge is set in both directions because the holder may still show a previous room's
        // state.
        if (item.isRec()) {
            recommendImageView.setVisibility(View.VISIBLE);
        } else {
            recommendImageView.setVisibility(View.GONE);
        }
        idTextView.setText(ResourceUtils.formatString(R.string.id_s, new Object[]{item.getRoomNo() + ""}));
        nameTextView.setText(item.getName());
        numTextView.setText(AmountFormatter.formatCount(item.getUserNum()));

        RoomTypeInfo roomType = RoomPermissionUtils.getRoomType(item.getType());
        if (roomType != null && !TextUtils.isEmpty(roomType.shortName)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setLabel(roomType.shortName, item.getType());
        } else {
            labelView.setVisibility(View.GONE);
        }
    }
}
