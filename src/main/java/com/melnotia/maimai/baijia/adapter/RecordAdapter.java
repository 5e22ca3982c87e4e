package com.melnotia.maimai.baijia.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.bj.R;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.net.model.bj.BaijiaUserBet;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.DateUtils;

import kotlin.Metadata;

@Metadata(mv = {1, 4, 0}, bv = {1, 0, 3}, k = 1, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0004\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001:\u0001\tB\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¨\u0006\n"}, d2 = {"Lcom/melnotia/maimai/baijia/adapter/RecordAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/net/model/bj/BaijiaRecord;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "BetListAdapter", "baijia_kitoRelease"})
public final class RecordAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
    
    @java.lang.Override()
    public void convert(@org.jetbrains.annotations.Nullable()
    com.chad.library.adapter.base.viewholder.BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    java.lang.Object item) {
        convert(helper, (com.melnotia.maimai.net.model.bj.BaijiaRecord) item);
    }
    
    protected void convert(@org.jetbrains.annotations.Nullable()
    com.chad.library.adapter.base.viewholder.BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    com.melnotia.maimai.net.model.bj.BaijiaRecord item) {
        super.convert(helper, item);
        TextView timeView = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_record_time) : null;
        TextView resultView = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_record_result) : null;
        RecyclerView betListView = helper != null ? (RecyclerView) helper.getViewOrNull(R.id.rcv_item_record_bet_list) : null;
        TextView winMsgView = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_record_win_msg) : null;
        IconTextLayout winAmountView = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_item_record_win) : null;
        // game time is given in seconds
        long time = (long) (item != null ? item.gameTime : 0) * 1000;
        if (timeView != null) {
            timeView.setText(DateUtils.format(time, DateUtils.DEFAULT_FORMAT));
        }
        if (resultView != null) {
            resultView.setText(BaijiaUserBet.transferBet(item != null ? item.result : 0));
        }
        if (item != null && item.win) {
            if (winMsgView != null) {
                winMsgView.setText(DensityUtil.getString(R.string.common_win));
            }
            if (winMsgView != null) {
                winMsgView.setTextColor(Color.parseColor("#FFD67D"));
            }
            if (winAmountView != null) {
                winAmountView.setVisibility(View.VISIBLE);
            }
            if (winAmountView != null) {
                winAmountView.setText(String.valueOf(item.amount));
            }
        } else {
            if (winMsgView != null) {
                winMsgView.setText(DensityUtil.getString(R.string.common_lose));
            }
            if (winMsgView != null) {
                winMsgView.setTextColor(Color.parseColor("#FF9696"));
            }
            if (winAmountView != null) {
                winAmountView.setVisibility(View.GONE);
            }
        }
        BetListAdapter betAdapter = (BetListAdapter) (betListView != null ? betListView.getAdapter() : null);
        if (betAdapter == null) {
            betAdapter = new BetListAdapter();
            betAdapter.bindToRecyclerView(betListView);
        }
        betAdapter.setNewInstance(item != null ? item.betResultList : null);
    }
    
    public RecordAdapter() {
        super(R.layout.baijia_item_dialog_record);
    }
    
    @kotlin.Metadata(mv = {1, 4, 0}, bv = {1, 0, 3}, k = 1, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\b\u0082\u0004\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¨\u0006\t"}, d2 = {"Lcom/melnotia/maimai/baijia/adapter/RecordAdapter$BetListAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/net/model/bj/BaijiaUserBet;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "(Lcom/melnotia/maimai/baijia/adapter/RecordAdapter;)V", "convert", "", "helper", "item", "baijia_kitoRelease"})
    private final class BetListAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
        
        @java.lang.Override()
        public void convert(@org.jetbrains.annotations.Nullable()
        com.chad.library.adapter.base.viewholder.BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
        java.lang.Object item) {
            convert(helper, (com.melnotia.maimai.net.model.bj.BaijiaUserBet) item);
        }
        
        protected void convert(@org.jetbrains.annotations.Nullable()
        com.chad.library.adapter.base.viewholder.BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
        com.melnotia.maimai.net.model.bj.BaijiaUserBet item) {
            super.convert(helper, item);
            TextView betResultView = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_record_bet_result) : null;
            IconTextLayout betAmountView = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_item_record_bet) : null;
            if (betResultView != null) {
                betResultView.setText(BaijiaUserBet.transferBet(item != null ? item.result : 0));
            }
            if (betAmountView != null) {
                betAmountView.setText(String.valueOf(item != null ? Long.valueOf(item.amount) : null));
            }
        }
        
        public BetListAdapter() {
            super(R.layout.baijia_item_dialog_record_betlist);
        }
    }
}
