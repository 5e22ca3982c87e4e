/*
 * Binds Vegetable rows for a picking screen, tracking which items the user selected and which
 * position is being settled. addSelect adds to selectList without duplicates and setSettleIndex
 * records one position; both rebind every row through notifyDataSetChanged. convert hands each row
 * to convertItem, which loads the image and times label, draws the selected or normal state, then
 * dims every row except the settled one.
 */
package com.melnotia.maimai.vegetable.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.vegetable.R;
import com.melnotia.maimai.vegetable.bean.Vegetable;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class VegetableAdapter extends PTBaseAdapter<Vegetable, BaseViewHolder> {
    /**
     * getSelectList returns this list itself; membership is decided by equals, through indexOf and
     * contains.
     */
    private final ArrayList<Vegetable> selectList = new ArrayList();
    /**
     * -1 means nothing is being settled and no row is dimmed.
     */
    private int settleIndex = -1;

    public final ArrayList<Vegetable> getSelectList() {
        return this.selectList;
    }

    public final void setSettleIndex(int index) {
        this.settleIndex = index;
        notifyDataSetChanged();
    }

    public final void clearIndex() {
        setSettleIndex(-1);
    }

    public final void addSelect(Vegetable vegetable) {
        if (vegetable != null) {
            // indexOf keeps each item at most once, but the adapter refreshes even when the item
            // was already present.
            if (this.selectList.indexOf(vegetable) < 0) {
                this.selectList.add(vegetable);
            }
            notifyDataSetChanged();
        }
    }

    protected void convertItem(BaseViewHolder helper, Vegetable item) {
        super.convert(helper, item);
        ImageView bg = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_item_bg);
        ImageView vegetable = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_item_vegetable);
        TextView times = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_item_times);
        View selectTag = helper == null ? null : helper.getViewOrNull(R.id.iv_item_select);
        View layoutCoin = helper == null ? null : helper.getViewOrNull(R.id.layout_item_coin);
        IconTextLayout coin = helper == null ? null : (IconTextLayout) helper.getViewOrNull(R.id.itl_item_coin);
        View shadow = helper == null ? null : helper.getViewOrNull(R.id.view_item_shadow);
        // This is the row position; it is null only when helper is null, and it is compared with
        // settleIndex below.
        Integer valueOf = helper == null ? null : Integer.valueOf(helper.getAdapterPosition());
        ImageLoader2.load(this.mContext, vegetable, item == null ? null : item.img);
        if (times != null) {
            times.setText(AppGlobals.ResourceUtils.getString(R.string.x_times, String.valueOf(item == null ? null : Integer.valueOf(item.times))));
        }
        // A row draws as selected only if it is in selectList and its selectCoin is above zero, so
        // a listed item with selectCoin 0 draws the normal state. Visibility 0 is View.VISIBLE and
        // 8 is View.GONE.
        if (CollectionsKt.contains((Iterable) this.selectList, (Object) item) && (item == null ? 0 : item.selectCoin) > 0) {
            if (bg != null) {
                bg.setImageResource(R.mipmap.ic_vegetable_item_select);
            }
            if (selectTag != null) {
                selectTag.setVisibility(0);
            }
            if (layoutCoin != null) {
                layoutCoin.setVisibility(0);
            }
            if (coin != null) {
                coin.setText(String.valueOf(item == null ? null : Integer.valueOf(item.selectCoin)));
            }
            if (shadow != null) {
                shadow.setVisibility(8);
            }
        } else {
            // Rows are recycled, so each branch resets every view it touches and a row bound
            // earlier as selected does not keep its marks.
            if (bg != null) {
                bg.setImageResource(R.mipmap.ic_vegetable_item_normal);
            }
            if (selectTag != null) {
                selectTag.setVisibility(8);
            }
            if (layoutCoin != null) {
                layoutCoin.setVisibility(8);
            }
        }
        // Runs after the selection branch and overrides its shadow choice. With settleIndex 2,
        // rows 0, 1 and 3 show the shadow and row 2 hides it; with -1 every shadow is hidden.
        if (this.settleIndex >= 0 && (valueOf == null || valueOf.intValue() != this.settleIndex)) {
            if (shadow != null) {
                shadow.setVisibility(0);
            }
        } else if (shadow != null) {
            shadow.setVisibility(8);
        }
    }

    public VegetableAdapter() {
        super(R.layout.vegetable_item);
    }

    @Override
    public void convert(BaseViewHolder helper, Vegetable item) {
        convertItem(helper, item);
    }
}
