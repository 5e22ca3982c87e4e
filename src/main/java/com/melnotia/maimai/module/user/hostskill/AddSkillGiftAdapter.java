/*
 * Binds UserGift items into item_skill_gift rows with the gift's name, image and price. A zero
 * price shows an activity label instead of an amount. The row whose gift id equals selectGiftId
 * gets the selected background, and the caller sets that id.
 */
package com.melnotia.maimai.module.user.hostskill;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.AmountFormatter;

public final class AddSkillGiftAdapter extends PTBaseAdapter<UserGift, BaseViewHolder> {

    /**
     * The default 0 means a gift whose gid is 0 matches and is drawn as selected.
     */
    private long selectGiftId = 0;

    public AddSkillGiftAdapter() {
        super(R.layout.item_skill_gift);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserGift item) {
        super.convert(helper, item);
        // A missing item or gift leaves money at 0, so such a row takes the activity branch below.
        long money = 0;
        if (item != null && item.getGift() != null) {
            money = item.getGift().getMoney();
        }
        String giftName = null;
        if (item != null && item.getGift() != null) {
            giftName = item.getGift().getGiftName();
        }
        ImageView ivGift = helper == null ? null : (ImageView) helper.getViewOrNull(com.melnotia.kito.R.id.gift_img);
        TextView tvName = helper == null ? null : (TextView) helper.getViewOrNull(R.id.gift_name_tv);
        TextView tvMoney = helper == null ? null : (TextView) helper.getViewOrNull(R.id.gift_money_tv);
        View viewMoneyIcon = helper == null ? null : helper.getViewOrNull(R.id.gift_money_icon);

        if (tvName != null) {
            tvName.setText(giftName);
        }
        ImageLoader2.load(mContext, ivGift, item == null ? null : (item.getGift() == null ? null : item.getGift().getGUrl()), R.drawable.ic_gift_default);
        // When money is 0, the row shows the activity string in orange and hides the coin icon.
        // Any other amount is formatted by AmountFormatter, shown in grey, and shows the icon.
        if (money == 0) {
            if (tvMoney != null) {
                tvMoney.setText(ResourceUtils.getString(R.string.activity));
            }
            if (tvMoney != null) {
                tvMoney.setTextColor(ResourceUtils.getColor(R.color.color_f5a623));
            }
            if (viewMoneyIcon != null) {
                viewMoneyIcon.setVisibility(View.GONE);
            }
        } else {
            if (tvMoney != null) {
                tvMoney.setText(AmountFormatter.format(money));
            }
            if (tvMoney != null) {
                tvMoney.setTextColor(Color.parseColor("#9C9EAA"));
            }
            if (viewMoneyIcon != null) {
                viewMoneyIcon.setVisibility(View.VISIBLE);
            }
        }

        // A missing item or gift makes the row unselected, whatever selectGiftId holds.
        boolean select = (item != null && item.getGift() != null) ? (item.getGift().getGid() == selectGiftId) : false;

        // Both branches set the background because RecyclerView reuses row views. A reused row
        // would otherwise keep the highlight from an earlier binding.
        if (select) {
            if (helper != null && helper.itemView != null) {
                helper.itemView.setBackgroundResource(R.drawable.bg_item_skill_gift_select);
            }
        } else {
            if (helper != null && helper.itemView != null) {
                helper.itemView.setBackgroundResource(R.color.transparent);
            }
        }

    }

    public long getSelectGiftId() {
        return selectGiftId;
    }

    /**
     * Setting the id does not redraw any row. Rows only show it the next time convert runs for
     * them.
     */
    public void setSelectGiftId(long selectGiftId) {
        this.selectGiftId = selectGiftId;
    }
}
