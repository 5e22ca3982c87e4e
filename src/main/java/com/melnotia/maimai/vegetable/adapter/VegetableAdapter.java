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

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;

@Metadata(mv = {1, 6, 0}, k = 1, d1 = {"\u0000.\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\b\n\u0000\n\u0002\u0010\u0002\n\u0002\b\b\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u0010\u0010\f\u001a\u00020\r2\b\u0010\u000e\u001a\u0004\u0018\u00010\u0002J\u0006\u0010\u000f\u001a\u00020\rJ\u001c\u0010\u0010\u001a\u00020\r2\b\u0010\u0011\u001a\u0004\u0018\u00010\u00032\b\u0010\u0012\u001a\u0004\u0018\u00010\u0002H\u0014J\u000e\u0010\u0013\u001a\u00020\r2\u0006\u0010\u0014\u001a\u00020\u000bR!\u0010\u0005\u001a\u0012\u0012\u0004\u0012\u00020\u00020\u0006j\b\u0012\u0004\u0012\u00020\u0002`\u0007¢\u0006\b\n\u0000\u001a\u0004\b\b\u0010\tR\u000e\u0010\n\u001a\u00020\u000bX\u0082\u000e¢\u0006\u0002\n\u0000¨\u0006\u0015"}, d2 = {"Lcom/melnotia/maimai/vegetable/adapter/VegetableAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/vegetable/bean/Vegetable;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "selectList", "Ljava/util/ArrayList;", "Lkotlin/collections/ArrayList;", "getSelectList", "()Ljava/util/ArrayList;", "settleIndex", "", "addSelect", "", "vegetable", "clearIndex", "convert", "helper", "item", "setSettleIndex", "index", "vegetable_kitoGooglePlayRelease"}, xi = 48)
public final class VegetableAdapter extends PTBaseAdapter {
    private final ArrayList<Vegetable> selectList = new ArrayList();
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
        Integer valueOf = helper == null ? null : Integer.valueOf(helper.getAdapterPosition());
        ImageLoader2.load(this.mContext, vegetable, item == null ? null : item.img);
        if (times != null) {
            times.setText(AppGlobals.ResourceUtils.getString(R.string.x_times, String.valueOf(item == null ? null : Integer.valueOf(item.times))));
        }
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
    public void convert(BaseViewHolder helper, Object item) {
        convertItem(helper, (Vegetable) item);
    }
}
