/*
 * Shows the month card reward track and handles taps on its rewards. onCreateView inflates the
 * layout through the base class and finds the list, and showRewards must come after it: it builds
 * a fresh adapter from the model and wires child clicks. A tap is checked in order (open card for
 * card rewards, then already received, then points reached). receiveReward then calls the
 * repository, and on code 200 it marks the local item received and redraws its row. The click
 * checks read totalPoint from rewardModel at tap time, while the adapter keeps the values it was
 * built with.
 */
package com.melnotia.maimai.monthcard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.monthcard.R;
import com.melnotia.maimai.monthcard.api.MonthCardRepository;
import com.melnotia.maimai.monthcard.model.MonthCardRewardItem;
import com.melnotia.maimai.monthcard.model.MonthCardRewardModel;
import com.melnotia.maimai.monthcard.utils.SpaceItemDecoration;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ToastUtils;

public class MonthCardRewardFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private MonthCardRewardAdapter adapter;
    private MonthCardRewardModel rewardModel;

    public static MonthCardRewardFragment newInstance() {
        MonthCardRewardFragment fragment = new MonthCardRewardFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month_card_reward;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after the base class has inflated getLayoutId(), since it looks up content_rv.
        initRecyclerView();

        return view;
    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.content_rv);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp(-3.0F)));
    }

    public void showRewards(MonthCardRewardModel rewardModel) {
        this.rewardModel = rewardModel;
        // Each call replaces the adapter. openCard and totalPoint are copied into it as values, so
        // new points only show after another showRewards call with a new model.
        adapter = new MonthCardRewardAdapter(getContext(), this.rewardModel.isOpenCard(), this.rewardModel.getTotalPoint(), this.rewardModel.getItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.bindToRecyclerView(recyclerView);
        // Only the two card slots and the free slot report clicks, and the listener tells them
        // apart by view id.
        adapter.addChildClickViewIds(R.id.month_card_reward1, R.id.month_card_reward2, R.id.month_card_free_reward);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // This reads the fragment's adapter field, because the parameter named adapter
                // shadows it. A null item ends the tap.
                MonthCardRewardItem item = (MonthCardRewardItem) MonthCardRewardFragment.this.adapter.getItem(position);
                if (item == null) return;

                // Free rewards skip the open card check, and an already received reward is
                // reported before missing points. Example: an item at point 30 with totalPoint 25
                // shows the target point toast and sends nothing.
                if (item.getFreeUserReward() != null && view.getId() == R.id.month_card_free_reward) {
                    if (item.getFreeUserReward().isReceived()) {
                        ToastUtils.show(DensityUtil.getString(R.string.month_card_received));
                        return;
                    }

                    if (item.getPoint() > MonthCardRewardFragment.this.rewardModel.getTotalPoint()) {
                        ToastUtils.show(DensityUtil.getString(R.string.month_card_target_point));
                        return;
                    }
                    receiveReward(item, item.getFreeUserReward().getRewardId(), false);

                } else if (item.getCardUserReward() != null && (view.getId() == R.id.month_card_reward1 || view.getId() == R.id.month_card_reward2)) {

                    // Card rewards need an open card first. Otherwise the open card dialog is
                    // shown, and the month card data reloads once it closes. The host must
                    // be MonthCardActivity.
                    if (!isCardOpened()) {
                        MonthCardOpenCardDialog.show((MonthCardActivity) getActivity(), MonthCardRewardFragment.this.rewardModel.getProductList(), MonthCardRewardFragment.this.rewardModel.getCountDown(), MonthCardRewardFragment.this.rewardModel.getRewardImg(), new MonthCardOpenCardDialog.DismissCallback() {
                            @Override
                            public void onDismissed() {

                                ((MonthCardActivity) getActivity()).loadMonthCardData();
                            }
                        });

                        return;
                    }

                    // Once the card is open, the same received-then-points checks apply as for
                    // free rewards.
                    if (item.getCardUserReward().isReceived()) {
                        ToastUtils.show(DensityUtil.getString(R.string.month_card_received));
                        return;
                    }

                    if (item.getPoint() > MonthCardRewardFragment.this.rewardModel.getTotalPoint()) {
                        ToastUtils.show(DensityUtil.getString(R.string.month_card_target_point));
                        return;
                    }

                    receiveReward(item, item.getCardUserReward().getRewardId(), true);

                }
            }
        });
    }

    /**
     * card picks which reward of item is marked received on success. rewardId is the id sent to
     * the repository.
     */
    private void receiveReward(final MonthCardRewardItem item, long rewardId, final boolean card) {
        addObserver(MonthCardRepository.receiveReward(rewardId).subscribeWith(new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((HttpResponse) o);
            }

            public void handleResponse(HttpResponse<Object> response) {
                // Only code 200 counts as claimed. Any other code shows the server's message and
                // leaves the item unchanged.
                if (response.code == 200) {
                    if (card) {
                        item.getCardUserReward().setReceived(true);
                    } else {
                        item.getFreeUserReward().setReceived(true);
                    }
                    // The row position is looked up again from item rather than reusing the tapped
                    // position. Only that row rebinds, and it uses the adapter's unchanged
                    // totalPoint.
                    adapter.notifyItemChanged(adapter.getItemPosition(item));
                    ToastUtils.show(R.string.month_card_receive_suc);
                } else {
                    ToastUtils.show(response.message);
                }
            }

            @Override
            public void onFailure(BaseException e) {
                // On failure a generic toast is shown and the item stays unreceived, so the reward
                // can be tapped again.
                ToastUtils.show(R.string.failed);
            }
        }));
    }

    private boolean isCardOpened() {
        // Returns false while no model has been set.
        if (this.rewardModel != null && this.rewardModel.isOpenCard()) {
            return true;
        }
        return false;
    }
}
