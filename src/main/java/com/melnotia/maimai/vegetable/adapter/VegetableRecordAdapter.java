/*
 * Binds each game record row: the result food's name, looked up by id in the shared vegetable
 * state, the formatted game time, the round number, a win or lose message with payout, and a
 * nested list of bets. The bet list's inner adapter is created on the first bind of a row's
 * RecyclerView and refilled with the record's bets on each bind. Every view lookup tolerates a
 * null holder or a missing view.
 */
package com.melnotia.maimai.vegetable.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.vegetable.VegetableManager;
import com.melnotia.maimai.vegetable.R;
import com.melnotia.maimai.vegetable.bean.Vegetable;
import com.melnotia.maimai.vegetable.bean.VegetableBet;
import com.melnotia.maimai.vegetable.bean.VegetableRecord;

/**
 * Each item is one VegetableRecord, and every row uses the same layout.
 */
public final class VegetableRecordAdapter extends PTBaseAdapter<VegetableRecord, BaseViewHolder> {
    public VegetableRecordAdapter() {
        super(R.layout.vegetable_item_dialog_record);
    }

    @Override
    protected void convert(BaseViewHolder holder, VegetableRecord item) {
        super.convert(holder, item);

        TextView recordTime = holder != null ? holder.getViewOrNull(R.id.tv_item_record_time) : null;
        TextView recordRound = holder != null ? holder.getViewOrNull(R.id.tv_item_record_round) : null;
        TextView recordResult = holder != null ? holder.getViewOrNull(R.id.tv_item_record_result) : null;
        RecyclerView betRecyclerView = holder != null ? holder.getViewOrNull(R.id.rcv_item_record_bet_list) : null;
        TextView recordWinMsg = holder != null ? holder.getViewOrNull(R.id.tv_item_record_win_msg) : null;
        IconTextLayout recordWin = holder != null ? holder.getViewOrNull(R.id.itl_item_record_win) : null;

        // An unknown id or a null item gives a null food, which leaves the result text empty.
        Vegetable d = VegetableManager.Companion.getVegetableState().findVegetableById(item != null ? item.foodId : null);

        if (recordResult != null) {
            recordResult.setText(d != null ? d.name : null);
        }

        // game time is in seconds
        long timeMills = (item != null ? item.gameTime : 0) * 1000L;
        // Example: a gameTime of 90 becomes 90000 ms before formatting, and a null item formats 0.
        if (recordTime != null) {
            recordTime.setText(DateUtils.format(timeMills, DateUtils.DATE_FORMAT));
        }
        if (recordRound != null) {
            recordRound.setText(String.valueOf(item != null ? item.round : null));
        }

        // Both branches set the message, colour and payout visibility because recycled rows keep
        // the state of the record bound to them before.
        if (item != null && item.win) {
            if (recordWinMsg != null) {
                recordWinMsg.setText(DensityUtil.getString(R.string.dice_win));
            }
            if (recordWinMsg != null) {
                recordWinMsg.setTextColor(Color.parseColor("#62788C"));
            }
            if (recordWin != null) {
                recordWin.setVisibility(View.VISIBLE);
            }
            if (recordWin != null) {
                recordWin.setText(String.valueOf(item.amount));
            }
        } else {
            if (recordWinMsg != null) {
                recordWinMsg.setText(DensityUtil.getString(R.string.dice_wrong_bet));
            }
            if (recordWinMsg != null) {
                recordWinMsg.setTextColor(Color.parseColor("#D46A6A"));
            }
            // GONE removes the payout view from layout, so losing rows take no space for it.
            if (recordWin != null) {
                recordWin.setVisibility(View.GONE);
            }
        }

        // The adapter lives on the inner RecyclerView, so a recycled row reuses the one made at
        // its first bind rather than making a new one.
        BetListAdapter adapter = betRecyclerView != null ? (BetListAdapter) betRecyclerView.getAdapter() : null;
        if (adapter == null) {
            adapter = new BetListAdapter();
            adapter.bindToRecyclerView(betRecyclerView);
        }
        // This replaces the whole inner list with this record's bets, which drops any bets left
        // from a previous record.
        adapter.setNewInstance(item != null ? item.foodList : null);
    }

    /**
     * Inner adapter with one row per bet, showing the bet amount and the name of the food bet on.
     */
    private final class BetListAdapter extends PTBaseAdapter<VegetableBet, BaseViewHolder> {

        public BetListAdapter() {
            super(R.layout.vegetable_item_dialog_record_betlist);
        }

        @Override
        protected void convert(BaseViewHolder holder, VegetableBet item) {
            super.convert(holder, item);

            TextView result = holder != null ? holder.getViewOrNull(R.id.tv_item_record_bet_result) : null;
            IconTextLayout itemRecord = holder != null ? holder.getViewOrNull(R.id.itl_item_record_bet) : null;

            if (itemRecord != null) {
                itemRecord.setText(String.valueOf(item != null ? item.amount : null));
            }

            // This uses the same lookup as the outer row, so an unknown food id leaves the name
            // empty.
            Vegetable d = VegetableManager.Companion.getVegetableState().findVegetableById(item != null ? item.foodId : null);
            if (result != null) {
                result.setText(d != null ? d.name : null);
            }
        }
    }
}
