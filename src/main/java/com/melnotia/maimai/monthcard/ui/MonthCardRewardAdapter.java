/*
 * Binds one row of a vertical reward track. Each row is a point threshold with up to two paid card
 * rewards, one free reward, a point badge and one slice of the progress bar. Every choice compares
 * the shared totalPoint with the row's point, and the bar also checks the points of the rows above
 * and below, so rows should come in rising point order for the bar to read as one line. Views are
 * recycled, so bindReward resets each view it may change before it applies new state. The openCard
 * and totalPoint values given to the constructor hold until a new adapter is built.
 */
package com.melnotia.maimai.monthcard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.monthcard.R;
import com.melnotia.maimai.monthcard.model.CardUserReward;
import com.melnotia.maimai.monthcard.model.FreeUserReward;
import com.melnotia.maimai.monthcard.model.MonthCardRewardItem;
import com.melnotia.maimai.monthcard.model.Rewards;
import com.melnotia.maimai.ui.glide.ImageLoader;

import java.util.List;

public class MonthCardRewardAdapter extends PTBaseAdapter {

    Context context;
    int totalPoint;

    Animation animation;
    Drawable lockIcon;
    Drawable receiveIcon;
    /**
     * This is the list passed to the constructor, which is also handed to the base adapter.
     * bindReward finds each row's position in it and reads the neighbouring rows by index.
     */
    List<MonthCardRewardItem> items;
    boolean openCard;
    /**
     * Holds the natural height of the progress bar background, read from the first row that is
     * bound. It is reapplied on every bind, so a recycled view that was last stretched to
     * MATCH_PARENT as the final row goes back to its normal height.
     */
    Integer barBgHeight;

    public MonthCardRewardAdapter(Context context, boolean openCard, int totalPoint, List<MonthCardRewardItem> items) {
        super(R.layout.item_month_card_list, items);
        this.context = context;
        this.openCard = openCard;
        this.totalPoint = totalPoint;
        this.items = items;
        receiveIcon = context.getResources().getDrawable(R.mipmap.month_card_reward_receive_icon);
        lockIcon = DensityUtil.getDrawable(R.mipmap.month_card_reward_lock);
        // One scale animation is shared by every pulsing reward, so all claimable rewards pulse in
        // step. It grows to 104% around the view's centre over 400 ms and reverses without end.
        animation = new ScaleAnimation(1, 1.04f, 1, 1.04f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.startNow();
    }

    @Override
    protected void convert(BaseViewHolder helper, Object o) {
        MonthCardRewardItem item = (MonthCardRewardItem) o;
        bindReward(helper, item);
    }

    protected void bindReward(BaseViewHolder helper, MonthCardRewardItem item) {
        // The index comes from indexOf, so it is the first position whose element equals item. The
        // item must be in items, because items.get(index) below throws for -1.
        final int index = items.indexOf(item);
        final int size = items.size();
        // Neighbours are null at either end of the list. Only the progress bar logic reads them.
        final MonthCardRewardItem nextItem = size > index + 1 ? items.get(index + 1) : null;
        final MonthCardRewardItem preItem = index > 0 ? items.get(index - 1) : null;

        final FreeUserReward freeRewardItem = items.get(index).getFreeUserReward();
        final CardUserReward rewardItem = items.get(index).getCardUserReward();
        View card1View = helper.getView(R.id.month_card_reward1);
        View card2View = helper.getView(R.id.month_card_reward2);
        View freeView = helper.getView(R.id.month_card_free_reward);
        LinearLayout rewardLayout = helper.getView(R.id.month_card_reward_layout);
        // A single reward is centred. A second reward switches the layout to CENTER_VERTICAL.
        rewardLayout.setGravity(Gravity.CENTER);
        // The slot is hidden first, so a recycled row never shows the previous row's reward when
        // this one has none.
        helper.setVisible(R.id.month_card_reward1, false);
        if (null != rewardItem && rewardItem.getRewards().size() > 0) {
            helper.setVisible(R.id.month_card_reward1, true);
            ImageLoader.load(context, (ImageView) helper.getView(R.id.month_card_reward1).findViewById(R.id.reward_img), ((Rewards) rewardItem.getRewards().get(0)).getImg());
            ((TextView) card1View.findViewById(R.id.reward_name_tv)).setText(((Rewards) rewardItem.getRewards().get(0)).getRewardName());
            ((TextView) card1View.findViewById(R.id.reward_num_tv)).setText("x" + ((Rewards) rewardItem.getRewards().get(0)).getNum());
        }

        // The second slot and its divider stay gone unless at least two card rewards exist. Only
        // entries 0 and 1 of getRewards are ever shown.
        helper.setGone(R.id.month_card_reward2, true);
        helper.setGone(R.id.month_card_center_line, true);
        if (null != rewardItem && rewardItem.getRewards().size() > 1) {
            helper.setVisible(R.id.month_card_reward2, true);
            helper.setVisible(R.id.month_card_center_line, true);
            rewardLayout.setGravity(Gravity.CENTER_VERTICAL);
            ImageLoader.load(context, (ImageView) helper.getView(R.id.month_card_reward2).findViewById(R.id.reward_img), ((Rewards) rewardItem.getRewards().get(1)).getImg());
            ((TextView) card2View.findViewById(R.id.reward_name_tv)).setText(((Rewards) rewardItem.getRewards().get(1)).getRewardName());
            ((TextView) card2View.findViewById(R.id.reward_num_tv)).setText("x" + ((Rewards) rewardItem.getRewards().get(1)).getNum());
        }

        // The glow behind card rewards needs an open card, a reached point and an unreceived
        // reward. Example: with totalPoint 25, a row at point 20 that is not received glows, while
        // a row at point 30, or a received one, does not.
        if (null != rewardItem && openCard) {
            if (rewardItem.isReceived() || item.getPoint() > totalPoint) {
                card1View.findViewById(R.id.reward_light_iv).setVisibility(View.GONE);
                card2View.findViewById(R.id.reward_light_iv).setVisibility(View.GONE);
            } else {
                ((ImageView) card1View.findViewById(R.id.reward_light_iv)).setImageResource(R.mipmap.month_card_reward_card_anim_bg);
                ((ImageView) card2View.findViewById(R.id.reward_light_iv)).setImageResource(R.mipmap.month_card_reward_card_anim_bg);
                card1View.findViewById(R.id.reward_light_iv).setVisibility(View.VISIBLE);
                card2View.findViewById(R.id.reward_light_iv).setVisibility(View.VISIBLE);
            }

            // Reached rows show the status image: the received mark once claimed, otherwise an
            // empty drawable.
            if (totalPoint >= item.getPoint()) {
                card1View.findViewById(R.id.reward_status_iv).setVisibility(View.VISIBLE);
                card2View.findViewById(R.id.reward_status_iv).setVisibility(View.VISIBLE);
                ((ImageView) card1View.findViewById(R.id.reward_status_iv)).setImageDrawable(rewardItem.isReceived() ? receiveIcon : null);
                ((ImageView) card2View.findViewById(R.id.reward_status_iv)).setImageDrawable(rewardItem.isReceived() ? receiveIcon : null);
            } else {
                card1View.findViewById(R.id.reward_status_iv).setVisibility(View.GONE);
                card2View.findViewById(R.id.reward_status_iv).setVisibility(View.GONE);
            }
        } else {

            // Without an open card, or with no card reward, the glow is always hidden.
            card1View.findViewById(R.id.reward_light_iv).setVisibility(View.GONE);
            card2View.findViewById(R.id.reward_light_iv).setVisibility(View.GONE);
        }

        // The free slot is reset the same way. Its background is reapplied on every bind.
        helper.setVisible(R.id.month_card_free_reward, false);
        ((LinearLayout) freeView.findViewById(R.id.reward_content_info_layout)).setBackgroundResource(R.mipmap.month_card_free_reward_bg);
        if (null != freeRewardItem && item.getFreeUserReward().getRewards().size() > 0) {
            helper.setVisible(R.id.month_card_free_reward, true);
            ImageLoader.load(context, (ImageView) helper.getView(R.id.month_card_free_reward).findViewById(R.id.reward_img), ((Rewards) freeRewardItem.getRewards().get(0)).getImg());
            ((TextView) freeView.findViewById(R.id.reward_name_tv)).setText(((Rewards) freeRewardItem.getRewards().get(0)).getRewardName());
            ((TextView) freeView.findViewById(R.id.reward_num_tv)).setText("x" + ((Rewards) freeRewardItem.getRewards().get(0)).getNum());
        }

        // The free glow starts hidden and shows only for a reached, unreceived free reward. Unlike
        // card rewards, no open card is needed.
        freeView.findViewById(R.id.reward_light_iv).setVisibility(View.GONE);
        if (null != freeRewardItem) {

            if (totalPoint >= item.getPoint()) {
                if (!freeRewardItem.isReceived()) {
                    ((ImageView) freeView.findViewById(R.id.reward_light_iv)).setImageResource(R.mipmap.month_card_reward_free_card_anim_bg);
                    freeView.findViewById(R.id.reward_light_iv).setVisibility(View.VISIBLE);
                }
                ((ImageView) freeView.findViewById(R.id.reward_status_iv)).setImageDrawable(freeRewardItem.isReceived() ? receiveIcon : null);
            } else {
                ((ImageView) freeView.findViewById(R.id.reward_status_iv)).setImageDrawable(null);
            }
        }

        // Reached thresholds get the progress colour and the current badge background, and the
        // rest stay white. Appending "" passes a String, which picks the text overload of setText
        // rather than the resource-id one.
        int pointColor = totalPoint >= item.getPoint() ? context.getResources().getColor(R.color.progress_point_color) : context.getResources().getColor(R.color.white);
        helper.setTextColor(R.id.month_card_point_tv, pointColor);
        helper.setText(R.id.month_card_point_tv, item.getPoint() + "");
        helper.setBackgroundResource(R.id.month_card_point_iv, totalPoint >= item.getPoint() ? R.mipmap.month_card_point_current_bg : R.mipmap.month_card_point_bg);
        // Rings start invisible. The pulse is attached only to a card reward that can be claimed
        // now: open card, unreceived, reached and with a non-empty list.
        card1View.findViewById(R.id.reward_circle_iv).setVisibility(View.INVISIBLE);
        card2View.findViewById(R.id.reward_circle_iv).setVisibility(View.INVISIBLE);
        if (openCard && rewardItem != null && !rewardItem.isReceived() && totalPoint >= item.getPoint() && rewardItem.getRewards() != null && rewardItem.getRewards().size() != 0) {

            card1View.findViewById(R.id.reward_circle_iv).setVisibility(View.VISIBLE);
            card2View.findViewById(R.id.reward_circle_iv).setVisibility(View.VISIBLE);

            card1View.findViewById(R.id.reward_content_layout).setAnimation(animation);
            card2View.findViewById(R.id.reward_content_layout).setAnimation(animation);

        } else {

            // Clearing the animation on every other path keeps a recycled view from carrying over
            // the pulse.
            card1View.findViewById(R.id.reward_content_layout).setAnimation(null);
            card2View.findViewById(R.id.reward_content_layout).setAnimation(null);
            card1View.findViewById(R.id.reward_circle_iv).setAnimation(null);
            card2View.findViewById(R.id.reward_circle_iv).setAnimation(null);
        }

        freeView.findViewById(R.id.reward_circle_iv).setVisibility(View.INVISIBLE);
        // Free rewards follow the same claimable rule, except that no open card is required.
        if (freeRewardItem != null && !freeRewardItem.isReceived() && totalPoint >= item.getPoint() && freeRewardItem.getRewards() != null && freeRewardItem.getRewards().size() != 0) {
            freeView.findViewById(R.id.reward_circle_iv).setVisibility(View.VISIBLE);
            freeView.findViewById(R.id.reward_content_layout).setAnimation(animation);
        } else {
            freeView.findViewById(R.id.reward_content_layout).setAnimation(null);
            freeView.findViewById(R.id.reward_circle_iv).setAnimation(null);
        }
        ImageView ivProgress1 = helper.getView(R.id.month_card_progress_iv1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivProgress1.getLayoutParams();

        // Margins go back to the first-row values (3dp on top, none below) on every bind, because
        // the params object stays with the recycled view. They are applied at the end, after the
        // branches adjust them.
        layoutParams.topMargin = DensityUtil.dp(3.0F);
        layoutParams.bottomMargin = 0;
        helper.getView(R.id.progress_bar_bg).setBackground(null);
        helper.setVisible(R.id.top_over_iv, false);
        helper.setVisible(R.id.bottom_over_iv, false);

        // Progress bar segment differs for the first, the last and the middle items
        RelativeLayout barBgLayout = helper.getView(R.id.progress_bar_bg);
        ViewGroup.LayoutParams bgParams = barBgLayout.getLayoutParams();
        if (barBgHeight == null) {
            barBgHeight = bgParams.height;
        }
        // The natural height is restored on each bind, undoing any MATCH_PARENT left by a last-row
        // bind.
        bgParams.height = barBgHeight;
        barBgLayout.setLayoutParams(bgParams);
        // The first row uses the rounded top background and shows its segments only once its point
        // is reached. The second segment is full if the next point is also reached, partial if
        // totalPoint lies strictly between this point and the next, and hidden otherwise. Example
        // with points 10, 20, 30: totalPoint 15 gives the partial segment, and totalPoint exactly
        // 10 hides it.
        if (index == 0) {
            helper.setBackgroundResource(R.id.progress_bar_bg, R.drawable.shape_progress_bg_top);
            if (totalPoint >= item.getPoint()) {
                helper.setVisible(R.id.month_card_progress_iv1, true);
                helper.setVisible(R.id.month_card_progress_iv2, true);
                if (nextItem != null && totalPoint >= nextItem.getPoint()) {
                    helper.setBackgroundResource(R.id.month_card_progress_iv2, R.mipmap.month_card_step_progress_center);
                } else if (nextItem != null && totalPoint > item.getPoint() && totalPoint < nextItem.getPoint() && (index == 0 || (preItem != null && totalPoint > preItem.getPoint()))) {

                    helper.setBackgroundResource(R.id.month_card_progress_iv2, R.mipmap.month_card_step_progress_bottom);
                } else {
                    helper.setVisible(R.id.month_card_progress_iv2, false);
                }
            } else {
                helper.setVisible(R.id.month_card_progress_iv1, false);
                helper.setVisible(R.id.month_card_progress_iv2, false);
            }
        } else if (index == items.size() - 1) {

            // The last row moves the 3dp margin to the bottom and stretches the background to
            // MATCH_PARENT. Both segments show only if its point is reached, since there is no
            // next row to compare with.
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = DensityUtil.dp(3.0F);
            ViewGroup.LayoutParams params = barBgLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            barBgLayout.setLayoutParams(params);
            helper.setBackgroundResource(R.id.progress_bar_bg, R.drawable.shape_progress_bg_bottom);
            helper.setVisible(R.id.month_card_progress_iv1, totalPoint >= item.getPoint());

            helper.setVisible(R.id.month_card_progress_iv2, totalPoint >= item.getPoint());
            helper.setBackgroundResource(R.id.month_card_progress_iv1, R.mipmap.month_card_step_progress_center);
            helper.setBackgroundResource(R.id.month_card_progress_iv2, R.mipmap.month_card_step_progress_bottom);
        } else {

            // Middle rows use the same lower half rule as the first row. Unreached middle rows
            // hide both progress segments.
            if (totalPoint >= item.getPoint()) {
                // Example with points 10, 20, 30 and totalPoint 25: the middle row is reached, the
                // next row is not, and 25 is above 10, so the second segment uses the partial
                // bottom image. With totalPoint exactly 20 it is hidden, because 20 is not above
                // the row's own point.
                layoutParams.topMargin = 0;
                helper.setVisible(R.id.month_card_progress_iv1, true);
                helper.setVisible(R.id.month_card_progress_iv2, true);
                helper.setBackgroundResource(R.id.month_card_progress_iv1, R.mipmap.month_card_step_progress_center);

                if (nextItem != null && totalPoint >= nextItem.getPoint()) {
                    helper.setBackgroundResource(R.id.month_card_progress_iv2, R.mipmap.month_card_step_progress_center);
                } else if (nextItem != null && totalPoint > item.getPoint() && totalPoint < nextItem.getPoint() && (index == 0 || (preItem != null && totalPoint > preItem.getPoint()))) {
                    helper.setBackgroundResource(R.id.month_card_progress_iv2, R.mipmap.month_card_step_progress_bottom);
                } else {
                    helper.setVisible(R.id.month_card_progress_iv2, false);
                }
            } else {
                helper.setVisible(R.id.month_card_progress_iv1, false);
                helper.setVisible(R.id.month_card_progress_iv2, false);
            }
        }
        ivProgress1.setLayoutParams(layoutParams);
        // Middle rows get the centre background only here, after the branches, while the first and
        // last rows keep their own shapes.
        if (index != 0 && index < items.size() - 1) {
            helper.setBackgroundResource(R.id.progress_bar_bg, R.drawable.shape_progress_bg_center);
        }
        // The link line under a row is drawn for every row except the last.
        helper.setVisible(R.id.month_card_reward_line, index < items.size() - 1);
        // All three rings finish GONE on every bind, after the visibility set above.
        card1View.findViewById(R.id.reward_circle_iv).setVisibility(View.GONE);
        card2View.findViewById(R.id.reward_circle_iv).setVisibility(View.GONE);
        freeView.findViewById(R.id.reward_circle_iv).setVisibility(View.GONE);
    }
}
