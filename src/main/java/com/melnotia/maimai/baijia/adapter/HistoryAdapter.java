package com.melnotia.maimai.baijia.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.bj.R;

import kotlin.Metadata;

@Metadata(mv = {1, 6, 0}, k = 1, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0004\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J!\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¢\u0006\u0002\u0010\t¨\u0006\n"}, d2 = {"Lcom/melnotia/maimai/baijia/adapter/HistoryAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "(Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;Ljava/lang/Integer;)V", "baijia_kitoGooglePlayRelease"}, xi = 48)
public final class HistoryAdapter extends PTBaseAdapter<Integer, BaseViewHolder> {
    
    public HistoryAdapter() {
        super(R.layout.baijia_dialog_history_item);
    }
    
    @java.lang.Override()
    protected void convert(@org.jetbrains.annotations.Nullable()
    BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    Integer item) {
        super.convert(helper, item);
        ImageView history1 = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_history_1);
        ImageView history2 = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_history_2);
        ImageView history3 = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_history_3);
        if (history1 != null) {
            history1.setImageResource(R.drawable.baijia_ic_history_lose);
        }
        if (history2 != null) {
            history2.setImageResource(R.drawable.baijia_ic_history_lose);
        }
        if (history3 != null) {
            history3.setImageResource(R.drawable.baijia_ic_history_lose);
        }
        // 1、2、3 分别点亮对应位置
        if (item != null && item.intValue() == 1) {
            if (history1 != null) {
                history1.setImageResource(R.drawable.baijia_ic_history_win);
            }
        } else if (item != null && item.intValue() == 2) {
            if (history2 != null) {
                history2.setImageResource(R.drawable.baijia_ic_history_win);
            }
        } else if (item != null && item.intValue() == 3) {
            if (history3 != null) {
                history3.setImageResource(R.drawable.baijia_ic_history_win);
            }
        }
    }
}
