/*
 * Binds HostSkill items into item_activity_hostskill rows with the skill name, the reward icon and
 * name, and the formatted reward amount. It shows the delete button only when the uid given
 * through setUid equals the logged-in user's lUid.
 */
package com.melnotia.maimai.module.user.hostskill;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.jce.HostSkill;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.AmountFormatter;

public final class HostSkillAdapter extends PTBaseAdapter<HostSkill, BaseViewHolder> {
    /**
     * Starts at 0 and stays until setUid replaces it. A null value set later hides the delete
     * button.
     */
    private Long uid = 0l;

    public HostSkillAdapter() {
        super(R.layout.item_activity_hostskill);
    }

    @Override
    protected void convert(BaseViewHolder helper, HostSkill item) {
        super.convert(helper, item);
        TextView tvSkillName = helper == null ? null : (TextView) helper.getViewOrNull(R.id.tv_skill_name);
        IconTextLayout itlGift = helper == null ? null : (IconTextLayout) helper.getViewOrNull(R.id.itl_gift);
        IconTextLayout itlGold = helper == null ? null : (IconTextLayout) helper.getViewOrNull(R.id.itl_gold);
        View viewDelete = helper == null ? null : helper.getViewOrNull(R.id.btn_delete);

        //是否是自己
        Long uid1 = uid;
        // Reads the current user on every bind, so rows bound after a login change follow the new
        // user.
        long uidCurr = AppState.CurrentUserHolder.get().lUid;
        if (uid1 != null && uid1.longValue() == uidCurr) {
            if (viewDelete != null) {
                viewDelete.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewDelete != null) {
                viewDelete.setVisibility(View.GONE);
            }
        }

        if (tvSkillName != null) {
            tvSkillName.setText(item == null ? null : item.name);
        }

        // No fallback drawable is passed here, unlike the other adapters. A missing reward passes
        // a null image.
        ImageLoader2.load(mContext, itlGift == null ? null : itlGift.getIconView(), item == null ? null : (item.reward == null ? null : item.reward.img));
        if (itlGift != null) {
            itlGift.setText(item == null ? null : (item.reward == null ? null : item.reward.rewardName));
        }

        if (itlGold != null) {
            // A missing item or reward formats as 0.
            long amount = item == null ? 0 : (item.reward == null ? 0 : item.reward.amount);
            itlGold.setText(AmountFormatter.format(amount));
        }
    }

    /**
     * Rows already drawn keep their delete-button state until they are bound again.
     */
    public void setUid(Long uid) {
        this.uid = uid;
    }
}
