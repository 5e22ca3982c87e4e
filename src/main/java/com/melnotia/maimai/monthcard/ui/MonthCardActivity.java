/*
 * Shows the month card screen: reward and task tabs as fragments in one container, plus a header
 * banner, a total-points label, a countdown and an open-card prompt. onCreate binds views, starts
 * a reward-info request and wires the clicks. A successful response fills rewardModel, passes it
 * to the reward fragment and starts a one-second Timer. The load path and the Timer thread send
 * noLeakHandler messages with the what codes that handlerMessage tests: 1 refreshes the open-card
 * prompt and 2 counts remainingSeconds down. rewardModel is the shared state read by the click
 * handlers and handlerMessage.
 */
package com.melnotia.maimai.monthcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.monthcard.api.MonthCardRepository;
import com.melnotia.maimai.monthcard.R;
import com.melnotia.maimai.monthcard.model.MonthCardRewardModel;
import com.melnotia.maimai.monthcard.utils.SecondTickEvent;
import com.melnotia.maimai.monthcard.view.TimeCountdownView;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.ToastUtils;
import com.syredor.juhua.juhua_billing.juhua.HWBillingManager;

import java.util.Timer;
import java.util.TimerTask;

public class MonthCardActivity extends BaseActivity {
    private View rewardTab;
    private View taskTab;
    private ImageView headerImg;
    private TextView pointText;
    private PowerTextView rewardTitle2;
    private PowerTextView taskTitle2;
    private TextView openCardTv;
    private View infoLayout;
    private ImageView openCardImg;
    private PowerTextView rewardTitle;
    private PowerTextView taskTitle;
    private Animation arrowAnim;
    /**
     * At most one live Timer is kept here. Each load cancels the previous Timer before creating a
     * new one, and onDestroy cancels the last one.
     */
    Timer countdownTimer;
    private TimeCountdownView countdownView;
    /**
     * Seconds shown by countdownView, reset from rewardModel.getCountDown() on each load. The
     * Timer fires with zero delay, so for a countDown of 3600 the view shows 3600 and then 3599
     * almost at once.
     */
    private int remainingSeconds;
    /**
     * Null until a load returns data, and set back to null if a later response has no data; the
     * info-area click and handlerMessage both check for that.
     */
    private MonthCardRewardModel rewardModel;
    private HWBillingManager payHandler;

    public HWBillingManager getPayHandler() {
        return payHandler;
    }

    /**
     * These instances are created eagerly as defaults. After the activity is recreated, switchTab
     * and handleRewardInfo use any fragment the FragmentManager already holds under the class-name
     * tag, so a fresh instance is not added twice.
     */
    private MonthCardRewardFragment rewardFragment = MonthCardRewardFragment.newInstance();
    private MonthCardTaskFragment taskFragment = MonthCardTaskFragment.newInstance();

    /**
     * The fragment last shown in the container; switchTab hides it before showing the next one.
     */
    private Fragment currentFragment;

    private static final int TAB_REWARD = 1;
    private static final int TAB_TASK = 2;
    /**
     * Starts on the reward tab; the click listeners update it before calling switchTab.
     */
    private int tabIndex = TAB_REWARD;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_month_card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before the load and the listener wiring, because both use the fields
        // that initViews assigns.
        initViews();
        loadMonthCardData();
        bindClickListeners();
        // Created after the load starts, so getPayHandler returns null until this line has run;
        // onActivityResult checks for null.
        payHandler = new HWBillingManager();
    }

    private void initViews() {
        openCardTv = (TextView) findViewById(R.id.open_month_card_tv);
        countdownView = (TimeCountdownView) findViewById(R.id.month_card_time_tv);
        rewardTab = findViewById(R.id.month_card_cat_reward);
        taskTab = findViewById(R.id.month_card_cat_task);
        infoLayout = findViewById(R.id.month_card_info_layout);
        rewardTitle = (PowerTextView) findViewById(R.id.month_card_reward_title);
        rewardTitle2 = (PowerTextView) findViewById(R.id.month_card_reward_title2);
        taskTitle = (PowerTextView) findViewById(R.id.month_card_task_title);
        taskTitle2 = (PowerTextView) findViewById(R.id.month_card_task_title2);
        pointText = (TextView) findViewById(R.id.my_point_tv);
        headerImg = (ImageView) findViewById(R.id.month_card_header_img);
        openCardImg = (ImageView) findViewById(R.id.iv_open_card);
        // Runs after every lookup above because switchTab touches all of those views; with
        // tabIndex at TAB_REWARD it adds the reward fragment.
        switchTab(tabIndex);
    }

    private void bindClickListeners() {
        rewardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so switchTab never
                // re-adds or re-shows the current fragment.
                if (tabIndex == TAB_REWARD) {
                    return;
                }
                tabIndex = TAB_REWARD;
                switchTab(tabIndex);
            }
        });
        taskTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex == TAB_TASK) {
                    return;
                }
                tabIndex = TAB_TASK;
                switchTab(tabIndex);
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored before data loads and once the card is open; otherwise the
                // dialog receives the product list, countdown and reward image.
                if (rewardModel == null || rewardModel.isOpenCard()) {
                    return;
                }
                MonthCardOpenCardDialog.show(MonthCardActivity.this, rewardModel.getProductList(), rewardModel.getCountDown(), rewardModel.getRewardImg(),new MonthCardOpenCardDialog.DismissCallback(){

                    @Override
                    public void onDismissed() {
                        // Reloads once the dialog closes. handleRewardInfo cancels the old timer,
                        // so a reload does not stack a second one.
                        loadMonthCardData();
                    }
                });
            }
        });
    }

    public void loadMonthCardData() {
        // The rechargePlatform sent is "huawei" when HWBillingManager.isHw() is true, and empty
        // otherwise.
        addObserver(MonthCardRepository.fetchRewardInfo(HWBillingManager.isHw() ? "huawei" : "")
            .subscribeWith(new BaseObserver() {
                @Override
                public void onSuccess(Object data) {
                    // Unchecked cast: BaseObserver delivers Object, while this subscription's
                    // items are HttpResponse<MonthCardRewardModel>.
                    handleRewardInfo((HttpResponse<MonthCardRewardModel>) data);
                }

                @Override
                public void onFailure(BaseException ex) {
                    // A failure only shows a toast, and rewardModel, the timer and the views keep
                    // their earlier state.
                    ToastUtils.show(R.string.failed);
                }

                public void handleRewardInfo(HttpResponse<MonthCardRewardModel> response) {
                    rewardModel = response.data;
                    if (rewardModel != null) {
                        // After recreation the manager may hold a restored reward fragment under
                        // its class-name tag. Data goes to that fragment when one is found, and to
                        // the field instance otherwise.
                        Fragment restoredReward = getSupportFragmentManager().findFragmentByTag(MonthCardRewardFragment.class.getName());
                        (restoredReward instanceof MonthCardRewardFragment ? (MonthCardRewardFragment) restoredReward : rewardFragment).showRewards(rewardModel);
                        remainingSeconds = rewardModel.getCountDown();
                        countdownView.setCountdown(remainingSeconds, TimeCountdownView.BACKGROUND_RES);
                        // For example, a totalPoint of 120 shows the month_card_total_point
                        // string, then a colon, then 120.
                        pointText.setText(getResources().getString(R.string.month_card_total_point) + ":" + rewardModel.getTotalPoint());
                        ImageLoader.load(MonthCardActivity.this, headerImg, rewardModel.getBanner());
                        if (null != countdownTimer) {
                            countdownTimer.cancel();
                        }
                        // A new Timer is required because a cancelled Timer cannot schedule any
                        // more tasks.
                        countdownTimer = new Timer();
                        // 每秒刷新倒计时
                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The task runs on the Timer's own thread and changes no views. It
                                // sends what=2 so handlerMessage decrements and redraws, and posts
                                // SecondTickEvent so other listeners can count the same second.
                                Message msg = new Message();
                                msg.what = 2;
                                noLeakHandler.sendMessage(msg);
                                EventBusHelper.post(new SecondTickEvent());
                            }
                        }, 0, 1000);
                        // what=1 tells handlerMessage to show or hide the open-card prompt for the
                        // newly loaded rewardModel.
                        Message msg = new Message();
                        msg.what = 1;
                        noLeakHandler.sendMessage(msg);
                    }
                }
            }));
    }

    // 切换tab
    private void switchTab(int index) {
        rewardTab.setBackgroundResource(index == TAB_REWARD ? R.mipmap.month_card_tab_selecte_bg : R.mipmap.month_card_tab_no_selecte_bg);
        taskTab.setBackgroundResource(index == TAB_TASK ? R.mipmap.month_card_tab_selecte_bg : R.mipmap.month_card_tab_no_selecte_bg);
        rewardTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(index == TAB_REWARD ? R.mipmap.month_card_reward_icon : R.mipmap.month_card_reward_icon_pur), null, null, null);
        rewardTitle2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(index == TAB_REWARD ? R.mipmap.month_card_reward_icon : R.mipmap.month_card_reward_icon_pur), null, null, null);
        taskTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(index == TAB_TASK ? R.mipmap.month_card_task_icon_yel : R.mipmap.month_card_task_icon), null, null, null);
        taskTitle2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(index == TAB_TASK ? R.mipmap.month_card_task_icon_yel : R.mipmap.month_card_task_icon), null, null, null);
        rewardTitle.setVisibility(index == TAB_REWARD ? View.VISIBLE : View.GONE);
        rewardTitle2.setVisibility(index == TAB_REWARD ? View.GONE : View.VISIBLE);
        taskTitle.setVisibility(index == TAB_TASK ? View.VISIBLE : View.GONE);
        taskTitle2.setVisibility(index == TAB_TASK ? View.GONE : View.VISIBLE);
        // The transaction begins before the state check. If the manager is destroyed or has saved
        // its state, the method returns without committing, so neither the hide nor the change to
        // currentFragment takes effect.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null != currentFragment) {
            transaction.hide(currentFragment);
        }
        if (null == getSupportFragmentManager() ||
                getSupportFragmentManager().isDestroyed() ||
                getSupportFragmentManager().isStateSaved()) {
            return;
        }

        // The tags are the fragment class names, the same tag that handleRewardInfo uses to find a
        // restored reward fragment.
        String fragmentTag = index == TAB_REWARD ? rewardFragment.getClass().getName() : taskFragment.getClass().getName();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = index == TAB_REWARD ? rewardFragment : taskFragment;
        }
        currentFragment = fragment;

        // A fragment that is not yet attached is added with its tag; one that is already attached
        // is only shown again, so it keeps its views and state.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());
        } else {
            transaction.show(fragment);
        }

        // Allowing state loss lets the switch commit even if the state is saved between the check
        // above and this call.
        transaction.commitAllowingStateLoss();

    }

    private void startArrowAnimation() {
        float distence = 13;
        // Moves openCardTv up 13 pixels and back at 400 ms each way, so one full bounce takes 800
        // ms and repeats until cancelled.
        arrowAnim = new TranslateAnimation(0, 0, 0, -distence);
        arrowAnim.setDuration(400);
        arrowAnim.setRepeatCount(Animation.INFINITE);
        arrowAnim.setRepeatMode(Animation.REVERSE);
        openCardTv.setAnimation(arrowAnim);
        arrowAnim.startNow();
    }


    @Override
    protected void handlerMessage(Message msg) {
        // Sent after each load. If the card is open, any running bounce is cancelled and the
        // prompt is hidden; otherwise the prompt is shown and a new bounce starts.
        if (msg.what == 1) {
            if (rewardModel != null) {
                if (rewardModel.isOpenCard()) {
                    if (arrowAnim != null) {
                        arrowAnim.cancel();
                    }
                }
                openCardTv.setVisibility(rewardModel.isOpenCard() ? View.GONE : View.VISIBLE);
                if (!rewardModel.isOpenCard()) {
                    startArrowAnimation();
                }
            }
        } else if (msg.what == 2) {
            // Each Timer tick takes one second off; for example, 60 becomes 59 and countdownView
            // is redrawn with that value.
            --remainingSeconds;
            countdownView.setCountdown(remainingSeconds, TimeCountdownView.BACKGROUND_RES);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy stops the bounce and stops the Timer from scheduling
        // further ticks for this activity.
        if (arrowAnim != null) {
            arrowAnim.cancel();
        }
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Every activity result is forwarded to payHandler together with this activity and the
        // original codes.
        if (payHandler != null) {
            payHandler.onActivityResult(this, requestCode, responseCode, intent);
        }
    }
}
