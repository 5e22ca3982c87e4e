/*
 * Binds one history row with three marker images, where the Integer item picks which slot shows
 * the win drawable. All slots start with the lose drawable.
 */
package com.melnotia.maimai.baijia.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.bj.R;

import kotlin.Metadata;

public final class HistoryAdapter extends PTBaseAdapter<Integer, BaseViewHolder> {
    
    public HistoryAdapter() {
        super(R.layout.baijia_dialog_history_item);
    }
    
    @java.lang.Override()
    protected void convert(@org.jetbrains.annotations.Nullable()
    BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    Integer item) {
        super.convert(helper, item);
        // With a null helper all three views stay null, so nothing is drawn.
        ImageView history1 = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_history_1);
        ImageView history2 = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_history_2);
        ImageView history3 = helper == null ? null : (ImageView) helper.getViewOrNull(R.id.iv_history_3);
        // All three slots are reset first because row views are reused, and a recycled row would
        // otherwise keep the win marker from its previous item.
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
