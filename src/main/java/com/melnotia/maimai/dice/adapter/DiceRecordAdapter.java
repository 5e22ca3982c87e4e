/*
 * Binds one past dice round per row, and each row holds a nested list of the user's bets for that
 * round. convert hands off to bindRecord, which runs the base convert first and then fills the
 * views. It fills the start time, round, result text and a win or lose message, then loads the
 * bets into a child RecyclerView through the inner BetListAdapter. The child adapter is created on
 * a row view's first bind and reused after that, because recycled row views keep the adapter that
 * was attached before.
 */
package com.melnotia.maimai.dice.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.dice.R;
import com.melnotia.maimai.dice.bean.BetDiceConfig;
import com.melnotia.maimai.dice.bean.DiceRecord;
import com.melnotia.maimai.dice.bean.UserBetDice;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.DateUtils;

/**
 * @title 开奖记录
 */
public final class DiceRecordAdapter extends PTBaseAdapter<DiceRecord, BaseViewHolder> {

    public DiceRecordAdapter() {
        super(R.layout.dice_item_dialog_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, DiceRecord item) {
        bindRecord(helper, item);
    }

    protected void bindRecord(final BaseViewHolder helper, DiceRecord item) {
        super.convert(helper, item);
        // Each lookup goes through getViewOrNull and guards against a null helper, so a missing
        // view leaves its variable null and every later step for that view is skipped.
        TextView tvTime = helper == null ? null : helper.getViewOrNull(R.id.tv_item_record_time);
        TextView tvRound = helper == null ? null : helper.getViewOrNull(R.id.tv_item_record_round);
        TextView tvResult = helper == null ? null : helper.getViewOrNull(R.id.tv_item_record_result);
        RecyclerView betList = helper == null ? null : (RecyclerView) helper.getViewOrNull(R.id.rcv_item_record_bet_list);
        TextView tvWinMsg = helper == null ? null : helper.getViewOrNull(R.id.tv_item_record_win_msg);
        IconTextLayout itlWin = helper == null ? null : helper.getViewOrNull(R.id.itl_item_record_win);

        // gameTime is in seconds, and multiplying by 1000L turns it into milliseconds in long
        // arithmetic. An int product would overflow for present-day values, for example
        // 1,700,000,000 × 1000. A null item gives 0, which is the epoch.
        long time = (item == null ? 0 : item.gameTime) * 1000L;
        if (tvTime != null) tvTime.setText(DateUtils.format(time, DateUtils.formatPattern));
        if (tvRound != null) tvRound.setText(String.valueOf(item == null ? null : item.round));
        if (tvResult != null) tvResult.setText(BetDiceConfig.transferBet(item == null ? null : item.resultDetail));
        // Only a non-null item with win set takes the gold message with the amount shown. A null
        // item falls into the lose branch, which hides the amount view.
        if (item != null && item.win) {
            if (tvWinMsg != null) tvWinMsg.setText(DensityUtil.getString(R.string.dice_win));
            if (tvWinMsg != null) tvWinMsg.setTextColor(Color.parseColor("#FFD67D"));
            if (itlWin != null) itlWin.setVisibility(View.VISIBLE);
            if (itlWin != null) itlWin.setText(String.valueOf(item.amount));
        } else {
            if (tvWinMsg != null) tvWinMsg.setText(DensityUtil.getString(R.string.dice_wrong_bet));
            if (tvWinMsg != null) tvWinMsg.setTextColor(Color.parseColor("#FF9696"));
            if (itlWin != null) itlWin.setVisibility(View.GONE);
        }
        // Rows are recycled, so the child RecyclerView may already have the adapter from an
        // earlier bind; a new one is made and bound only when none is attached.
        BetListAdapter betListAdapter = betList == null ? null : (BetListAdapter) betList.getAdapter();
        if (betListAdapter == null) {
            betListAdapter = new BetListAdapter();
            betListAdapter.bindToRecyclerView(betList);
        }
        // setNewInstance replaces all of the child list's data with this round's bets, so bets
        // from an earlier record never stay in a reused row.
        betListAdapter.setNewInstance(item == null ? null : item.userBetList);
    }

    /**
     * Renders one bet row, with the bet type label and the staked amount.
     */
    private final class BetListAdapter extends PTBaseAdapter<UserBetDice, BaseViewHolder> {

        public BetListAdapter() {
            super(R.layout.dice_item_dialog_record_betlist);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserBetDice item) {
            bindBet(helper, item);
        }

        protected void bindBet(final BaseViewHolder helper, UserBetDice item) {
            super.convert(helper, item);
            TextView tvBetResult = helper == null ? null : helper.getViewOrNull(R.id.tv_item_record_bet_result);
            IconTextLayout itlBet = helper == null ? null : helper.getViewOrNull(R.id.itl_item_record_bet);

            // A null bet passes code 0, and transferBet's default branch turns that into the text
            // "0".
            if (tvBetResult != null) tvBetResult.setText(BetDiceConfig.transferBet(item == null ? 0 : item.betResult));
            if (itlBet != null) itlBet.setText(String.valueOf(item == null ? null : item.amount));
        }

    }

}
