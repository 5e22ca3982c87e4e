/*
 * Binds each reward slot row of a lucky box list to one of four looks, chosen by comparing the
 * slot's drawUid with the current user's id from UserSessionHelper.getUid2(). The shared flag
 * hasDrawn records whether the current user owns any slot in the list. Both setNewInstance and
 * refreshDrawState recompute it before rows are rebound, and bindItem reads it to hide the claim
 * button on open slots once the user has claimed one. convert is the library's per-row hook and
 * only casts each item and forwards it to bindItem.
 */
package com.melnotia.maimai.luckybox.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.luckybox.R;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardInfo;
import com.melnotia.maimai.utils.AmountFormatter;
import com.melnotia.maimai.utils.RtlUtils;

import java.util.List;

public class LuckyBoxAdapter extends PTBaseAdapter {

    protected void bindItem(BaseViewHolder helper, LuckyBoxRewardInfo item) {
        ImageView ivPic = helper.getView(R.id.iv_item_luckybox_pic);
        TextView tvName = helper.getView(R.id.tv_item_luckybox_name);
        TextView tvBtn = helper.getView(R.id.tv_item_luckybox_btn);
        // A drawUid above zero marks the slot as claimed; zero or a negative value falls through
        // to the unclaimed branches.
        if(item.getDrawUid() > 0){
            // The current user's own slot shows a disabled button with the received text instead
            // of a name.
            if(item.getDrawUid() == UserSessionHelper.getUid2()){
                tvName.setVisibility(View.INVISIBLE);
                tvBtn.setVisibility(View.VISIBLE);
                tvBtn.setBackgroundResource(R.mipmap.luckybox_btn_receive);
                tvBtn.setText(DensityUtil.getString(R.string.luckybox_received));
                tvBtn.setEnabled(false);
                tvBtn.setTextColor(DensityUtil.getColor(R.color.white));
            }else{
                tvName.setVisibility(View.VISIBLE);
                tvBtn.setVisibility(View.INVISIBLE);
                // For another user's slot, the nick is shortened by AmountFormatter.ellipsize with
                // limit 5 and joined to the received text, which goes first when RtlUtils reports
                // right-to-left layout.
                String name = AmountFormatter.ellipsize(item.getNick(), 5);
                tvName.setText(RtlUtils.isRtl() ? DensityUtil.getString(R.string.luckybox_received) + " " + name
                        : name + " " + DensityUtil.getString(R.string.luckybox_received));
            }
        }else{
            // An open slot after the user has already claimed one hides both views; INVISIBLE
            // keeps their layout space.
            if(hasDrawn){
                tvName.setVisibility(View.INVISIBLE);
                tvBtn.setVisibility(View.INVISIBLE);
            }else{
                // While the user has claimed nothing, each open slot shows an enabled get button.
                tvName.setVisibility(View.INVISIBLE);
                tvBtn.setVisibility(View.VISIBLE);
                tvBtn.setBackgroundResource(R.mipmap.luckybox_btn_unreceive);
                tvBtn.setText(DensityUtil.getString(R.string.luckybox_get));
                tvBtn.setEnabled(true);
                tvBtn.setTextColor(Color.parseColor("#9A0001"));
            }
        }
    }

    /**
     * This is true when any item in the current data has a drawUid equal to the current uid, and
     * it must be set before rows bind.
     */
    private boolean hasDrawn = false;

    public LuckyBoxAdapter() {
        super(R.layout.item_luckybox_reward);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (LuckyBoxRewardInfo) item);
    }

    @Override
    public void setNewInstance(List list) {
        // The flag is reset first so the previous list's result does not carry over, and the loop
        // stops at the first match. The cast is unchecked, so the list must hold only
        // LuckyBoxRewardInfo.
        hasDrawn = false;
        for (LuckyBoxRewardInfo info : (List<LuckyBoxRewardInfo>) list) {
            if (info.getDrawUid() == UserSessionHelper.getUid2()) {
                hasDrawn = true;
                break;
            }
        }
        super.setNewInstance(list);
    }

    /**
     * 仅刷新领取状态，不重置整个列表
     */
    public void refreshDrawState() {
        // The flag is recomputed from the data already held, then notifyDataSetChanged rebinds
        // every row so open slots switch to or from the get button.
        hasDrawn = false;
        for (LuckyBoxRewardInfo info : (List<LuckyBoxRewardInfo>) getData()) {
            if (info.getDrawUid() == UserSessionHelper.getUid2()) {
                hasDrawn = true;
                break;
            }
        }
        notifyDataSetChanged();
    }
}
