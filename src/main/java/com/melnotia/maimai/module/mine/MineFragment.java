/*
 * Drives the profile ("mine") tab: it binds its views, wires each entry to a page opened through
 * LaunchRouter, and keeps the header, the counters and the red dots current. onViewCreated fills
 * the view fields and only then attaches listeners to them. When the tab is selected, a posted
 * task first draws the cached user and relation data and then asks the server for fresh copies, at
 * most once per interval. Results come back through the event-bus handlers and HTTP observers,
 * which feed the same update methods. A static timestamp throttles user-info queries across
 * instances, and the scoreDialog field tracks the rating prompt between showing it and onResume.
 */
package com.melnotia.maimai.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.components.RegimentComponentUtils;
import com.melnotia.maimai.events.ThemeChangeEvent;
import com.melnotia.maimai.module.launch.LaunchRouter;
import com.melnotia.maimai.module.main.MainTabRefresher;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.AppTheme;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.MineItemView;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.AmountFormatter;
import com.melnotia.maimai.utils.AppCache;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.RedDotManager;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UrlUtils;
import com.melnotia.log.Logger;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements BottomNavBarView.OnTabSelectedListener {
    /**
     * Request code for the badge web page opened for a result; onActivityResult matches it to
     * query user info again.
     */
    private static final int REQUEST_CODE_BADGE = 0x2B66;
    /**
     * Minimum gap between server user-info queries: 180000 ms / 1000 = 180 s, which is three
     * minutes.
     */
    private static final long REFRESH_INTERVAL_MS = 180000L;
    private static final String TAG = "MineFragment";
    /**
     * Static, so every instance in the process shares it. It starts at 0, so the first
     * refreshUserInfo always finds the gap larger than the interval and queries.
     */
    private static long sLastRefreshTime;
    private View mineLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView idView;
    private View walletView;
    private View aristocracyView;
    private View levelView;
    private View headWearView;
    private MineItemView settingItem;
    private TextView friendCountView;
    private TextView focusCountView;
    private TextView fanCountView;
    private TextView newFansView;
    private View friendLayout;
    private View focusLayout;
    private View fanLayout;
    private MineItemView myFamilyItem;
    private UserLevelView userLevelView;
    private MineItemView inviteRewardItem;
    private MineItemView monthCardItem;
    private MineItemView exchangeItem;
    private MineItemView streamerCenterItem;
    private MineItemView resellerItem;
    private MineItemView tarotItem;
    private MineItemView coupleItem;
    private View badgeView;
    private MineItemView talentItem;

    /**
     * Set when the rating dialog is shown and cleared by its dismiss listener; onResume reads it
     * to learn whether the dialog is still up.
     */
    ScoreDialogFragment scoreDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before bindClickListeners, which calls setOnClickListener on the fields filled
        // here; the reverse order would dereference null fields.
        initViews(view);
        bindClickListeners();
    }

    private void initViews(View view) {
        View ivArrow;
        mineLayout = view.findViewById(R.id.mine_ly);
        avatarView = view.findViewById(R.id.avatar);
        nameView = view.findViewById(R.id.mine_name_tv);
        idView = view.findViewById(R.id.mine_id_tv);
        walletView = view.findViewById(R.id.mine_wallet);
        ImageLoader.loadBackground(mContext, walletView, ImageLoader.fromResource(R.drawable.recharge));

        aristocracyView = view.findViewById(R.id.mine_aristocracy);
        levelView = view.findViewById(R.id.mine_level);
        headWearView = view.findViewById(R.id.mine_head_wear);
        settingItem = view.findViewById(R.id.mine_setting);
        friendCountView = view.findViewById(R.id.mine_friend_tv);
        focusCountView = view.findViewById(R.id.mine_focus_tv);
        fanCountView = view.findViewById(R.id.mine_fan_tv);
        newFansView = view.findViewById(R.id.new_fans_tv);
        friendLayout = view.findViewById(R.id.mine_friend_ly);
        focusLayout = view.findViewById(R.id.mine_focus_ly);
        fanLayout = view.findViewById(R.id.mine_fan_ry);
        userLevelView = view.findViewById(R.id.mine_user_level);
        myFamilyItem = view.findViewById(R.id.mine_my_family);
        inviteRewardItem = view.findViewById(R.id.mine_invite_reward);
        monthCardItem = view.findViewById(R.id.mine_month_card);
        exchangeItem = view.findViewById(R.id.mine_exchange_reward);
        streamerCenterItem = view.findViewById(R.id.mine_streamercenter);
        tarotItem = view.findViewById(R.id.mine_tarot);
        coupleItem = view.findViewById(R.id.mine_couple);
        resellerItem = view.findViewById(R.id.mine_reseller);
        badgeView = view.findViewById(R.id.mine_badge);
        talentItem = view.findViewById(R.id.mine_talent);
        // Uses the fragment's own lookup instead of the passed view, and rotates the arrow by 180
        // degrees so it points the other way in right-to-left layouts.
        ivArrow = findViewById(R.id.comm_item_rightArrow);
        if (RtlUtils.isRtl()) ivArrow.setRotation(180);
        // The month card item is made visible only when the common config carries mcConf and
        // reports it open; otherwise it keeps the visibility set in the layout.
        if (AppCache.getCommonConfig().mcConf != null && AppCache.getCommonConfig().mcConf.isOpen()) {
            monthCardItem.setVisibility(View.VISIBLE);
        }

        loadTopBackground();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppThemeEvent(ThemeChangeEvent event) {
        loadTopBackground();
    }

    /**
     * Falls back to the bundled drawable when there is no theme or its topBackground is null or ""
     * (TextUtils.isEmpty covers both). Runs at view setup and again on each ThemeChangeEvent.
     */
    private void loadTopBackground() {
        AppTheme appTheme = AppTheme.get();
        if (appTheme == null
                || TextUtils.isEmpty(appTheme.topBackground)) {
            ImageLoader.loadBackground(mContext, findViewById(R.id.view_mine_top),
                    ImageLoader.fromResource(R.drawable.bg_mine_top));
        }else {
            ImageLoader.loadBackground(mContext, findViewById(R.id.view_mine_top), appTheme.topBackground);
        }
    }

    private void bindClickListeners() {
        // Opens the current user's own zone. The avatar forwards its clicks here through
        // performClick, so both views share one route.
        mineLayout.setOnClickListener((View v) -> {
                Intent it = LaunchRouter.page(getActivity(), LaunchRouter.USER_ZONE);
                it.putExtra("USER_ZONE_UID", UserSessionHelper.getUid2());
                LaunchRouter.startActivity(getActivity(), it, null);
        });
        avatarView.setOnClickListener(v -> mineLayout.performClick());

        walletView.setOnClickListener((View v) -> {
            LaunchRouter.openWallet(getActivity(), null);
        });

        aristocracyView.setOnClickListener((View v) -> {
            LaunchRouter.openWeb(getActivity(), DensityUtil.getString(R.string.aristocracy), UrlUtils.getAristocracyUrl(), null);
            FirstTimeTracker.trackFirstTime("Show_Aristocary");
        });

        settingItem.setOnClickListener((View v) -> {
            LaunchRouter.openSetting(getActivity(), null);
        });

        // Friend, follow and fan counters open the same friendship page with tab 0, 1 and 2
        // respectively.
        friendLayout.setOnClickListener((View v) -> LaunchRouter.startActivity(getActivity(), LaunchRouter.page(getActivity(), LaunchRouter.FRIENDSHIP).putExtra("tab", 0), null));

        focusLayout.setOnClickListener((View v) -> LaunchRouter.startActivity(getActivity(), LaunchRouter.page(getActivity(), LaunchRouter.FRIENDSHIP).putExtra("tab", 1), null));

        fanLayout.setOnClickListener((View v) -> LaunchRouter.startActivity(getActivity(), LaunchRouter.page(getActivity(), LaunchRouter.FRIENDSHIP).putExtra("tab", 2), null));

        userLevelView.setOnClickListener((View v) -> {
            LaunchRouter.openUserLevel(getActivity(), UserSessionHelper.getUid2());
        });
        headWearView.setOnClickListener((View v) -> {
            String url = AppConfig2.ServerConfig.storeUrl;
            LaunchRouter.openWeb(getActivity(), DensityUtil.getString(R.string.store), url, null);
            FirstTimeTracker.trackFirstTime("Show_Store");
        });

        myFamilyItem.setOnClickListener((View v) -> {
            String url = AppConfig2.ServerConfig.familyUrl;
            LaunchRouter.openWeb(getActivity(), DensityUtil.getString(R.string.my_family), url, null);
            FirstTimeTracker.trackFirstTime("Show_Family");
        });
        // The invite item's visibility is decided once, at binding time, from singleChatSwitch;
        // updateMenuVisibility later toggles only its red dot, under the same switch check.
        if (AppGlobals.appConfig.singleChatSwitch ==1){
            inviteRewardItem.setVisibility(View.VISIBLE);
        }else {
            inviteRewardItem.setVisibility(View.GONE);
        }

        inviteRewardItem.setOnClickListener((View v) -> {
            String url = AppConfig2.ServerConfig.inviteUrl;
            LaunchRouter.openWeb(getActivity(), DensityUtil.getString(R.string.invitaion_friends), url, null);
            // Marks the invite red dot as read, so the next updateMenuVisibility (on resume) hides
            // it.
            RedDotManager.setRead("personal", "invite", true);
            FirstTimeTracker.trackFirstTime("Show_Invitation");
        });

        monthCardItem.setOnClickListener(this::onMonthCardClick);

        exchangeItem.setOnClickListener((View v) -> {
            String url = AppConfig2.ServerConfig.exchangeUrl;
            LaunchRouter.openWeb(getActivity(), DensityUtil.getString(R.string.exchange), url, null);
            FirstTimeTracker.trackFirstTime("Show_Exchange");
        });

        levelView.setOnClickListener((View v) -> {
            LaunchRouter.openUserLevel(getActivity(), UserSessionHelper.getUid2());
        });

        streamerCenterItem.setOnClickListener((View v) -> {
            String url = AppConfig2.ServerConfig.streamerCenterUrl;
            LaunchRouter.openWeb(getActivity(), DensityUtil.getString(R.string.streamer_center), url, null);
            FirstTimeTracker.trackFirstTime("Show_HostCenter");
        });

        resellerItem.setOnClickListener(v -> {
            String url = AppConfig2.ServerConfig.resellerUrl;
            LaunchRouter.openWeb(getActivity(), DensityUtil.getString(R.string.Reseller), url, null);
        });

        coupleItem.setOnClickListener(v -> LaunchRouter.startActivity(getActivity(), LaunchRouter.page(getActivity(), LaunchRouter.COUPLE).putExtra("uid", UserSessionHelper.getUid2()), null));

        badgeView.setOnClickListener((View v) -> {
            String url = AppConfig2.ServerConfig.badgeUrl;
            // The URL is badgeUrl, a slash, then the uid, so a uid of 42 gives badgeUrl + "/42".
            // It is opened for a result with REQUEST_CODE_BADGE so that returning triggers a
            // user-info query.
            LaunchRouter.openWebForResult(getActivity(), this, DensityUtil.getString(
                            R.string.Badge), url + "/" + UserSessionHelper.getUid2(),
                    REQUEST_CODE_BADGE);
        });

        findViewById(R.id.mine_appheal_hall).setOnClickListener(v -> {
            LaunchRouter.openWeb(getActivity(), DensityUtil.getString(
                            R.string.setting_order), AppConfig2.ServerConfig.orderUrl,
                    null);
        });

        findViewById(R.id.mine_head_regiment).setOnClickListener(v -> {
            RegimentComponentUtils.Companion.openMyRegiment(mContext);
        });

        talentItem.setOnClickListener(v -> {
            LaunchRouter.startActivity(getActivity(), LaunchRouter.page(mContext, LaunchRouter.HOST_SKILL).putExtra("uid", AppGlobals.userInfoProperty.get().lUid), null);
        });

    }

    private void onMonthCardClick(View v) {
        ModuleLauncher.openMonthCard(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code qualifies. The reply arrives as a QueryUserInfoResult event and is
        // handled in onQueryUserInfo.
        if (requestCode == REQUEST_CODE_BADGE) {
            sendMessage(new LoginInterface.QueryUserInfoRequest(0));
        }
    }

    /**
     * Draws the cached user at once, then queries the server only after more than three minutes.
     * With the last query at 1,000,000 ms, a call at 1,100,000 sees a gap of 100,000 and skips. A
     * call at 1,200,001 sees 200,001 and queries. The stamp is set before any reply, so a failed
     * query still waits a full interval. Relation counts load on every call.
     */
    private void refreshUserInfo() {
        updateUserInfo(AppGlobals.userInfoProperty.get());
        long now = System.currentTimeMillis();
        if (now - sLastRefreshTime > REFRESH_INTERVAL_MS) {
            sLastRefreshTime = now;
            sendMessage(new LoginInterface.QueryUserInfoRequest(0));
        }
        loadRelationInfo();
    }

    /**
     * The visibility toggles run even when logged out, and the null checks tolerate events that
     * arrive before initViews. A null user hides the reseller and exchange items but leaves the
     * talent item unchanged. Name, avatar and ID are drawn only for a logged-in user with a
     * non-zero iMMId. Otherwise a fresh query is sent and the header is left as it is.
     */
    private void updateUserInfo(UserInfo u) {
        if (u != null) {
            if (resellerItem != null) {//是否显示经销商
                if (u.distributor) {
                    resellerItem.setVisibility(View.VISIBLE);
                } else {
                    resellerItem.setVisibility(View.GONE);
                }
            }
            if (exchangeItem != null) {//是否显示兑换
                if (u.showExchange) {
                    exchangeItem.setVisibility(View.VISIBLE);
                } else {
                    exchangeItem.setVisibility(View.GONE);
                }
            }
            if (talentItem != null) {
                talentItem.setVisibility(u.officialHost ? View.VISIBLE : View.GONE);
            }
        } else {
            if (resellerItem != null) {
                resellerItem.setVisibility(View.GONE);
            }
            if (exchangeItem != null) {
                exchangeItem.setVisibility(View.GONE);
            }
        }
        if (!UserSessionHelper.isLoggedIn()) {
            return;
        }

        String name;
        String iconUrl;
        // onQueryUserInfo passes only users with a non-zero iMMId back into this method, so this
        // re-query cannot feed itself in a loop.
        if (u == null || u.iMMId == 0) {
            sendMessage(new LoginInterface.QueryUserInfoRequest(0));
            return;
        } else {
            name = u.sNick;
            iconUrl = u.sAvatar;
        }

        ImageLoader.loadImage(getActivity(), avatarView, iconUrl, R.drawable.ic_mine_avatar);
        nameView.setText(name);
        // The ID text is a localized prefix with the numeric iMMId appended, e.g. the prefix
        // followed by "12345".
        idView.setText(DensityUtil.getString(R.string.kito_id));
        idView.append(u.iMMId + "");
        userLevelView.setIcon(u.displayTitles);
    }

    /**
     * Skipped entirely once the "no more" flag is set. When the launch counter equals exactly 3,
     * the dialog shows and the counter jumps to Integer.MAX_VALUE, so that branch can never match
     * again. Every other counter value falls through to the day-based check.
     */
    private void showScoreDialogIfNeeded() {
        if (!AppGlobals.scoreNomoreProperty.get()) {
            if (AppGlobals.scoreLauncherTimeProperty.get() == 3) {
                AppGlobals.scoreLauncherTimeProperty.set(Integer.MAX_VALUE);
                scoreDialog = ScoreDialogFragment.Companion.newInstance();
                scoreDialog.setOnDismissListener(
                        dialogInterface -> scoreDialog = null
                );
                scoreDialog.showAllowingStateLoss(getChildFragmentManager(), "ScoreDialogFragment");
            } else {
                int dayRecord = AppGlobals.scoreDayProperty.get();
                int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                // Once a day is recorded (the first offer's dismissal records it), the dialog
                // shows when at least 7 days have passed, counted across a new year. For example,
                // if day 100 is recorded, it shows on day 107 or later, which then becomes the new
                // record.
                if (dayRecord > 0 && (currentDay - dayRecord + 365) % 365 >= 7) {
                    AppGlobals.scoreDayProperty.set(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                    scoreDialog = ScoreDialogFragment.Companion.newInstance();
                    scoreDialog.setOnDismissListener(
                            dialogInterface -> scoreDialog = null
                    );
                    scoreDialog.showAllowingStateLoss(getChildFragmentManager(), "ScoreDialogFragment");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryUserInfo(LoginInterface.QueryUserInfoResult result) {
        // Only successful results with a non-null user count. A user whose iMMId is 0 is logged
        // but not drawn, which keeps updateUserInfo from re-querying on every reply.
        if (result != null) {
            if (result.result == LoginInterface.EResult.SUCCESS && result.userInfo != null) {
                UserInfo info = result.userInfo;
                if (info.iMMId != 0) {
                    updateUserInfo(info);
                }
                Logger.tag(TAG).log(result.userInfo.toString());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserinfoSuccess(LoginInterface.UserInfoChangedEvent result) {
        if (result != null) {
            updateUserInfo(AppGlobals.userInfoProperty.get());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickSuccess(LoginInterface.ModifyNickSuccess event) {
        if (event != null) {
            updateUserInfo(AppGlobals.userInfoProperty.get());
        }
    }

    /**
     * Without a threadMode this handler uses EventBus's default POSTING mode and runs on the
     * poster's thread. The avatarView check skips it until views are bound.
     */
    @Subscribe
    public void UpdateUserAvatarSuccessed(LoginInterface.UpdateAvatarSuccess event) {
        if (event != null && avatarView != null) {
            updateUserInfo(AppGlobals.userInfoProperty.get());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LogoutSuccessEvent(LoginInterface.LogoutSuccess event) {
        // Opens the login screen on logout unless the event asks to skip it.
        if (event != null && !event.skipLogin) {
            ModuleLauncher.goLogin(getActivity());
        }
    }

    @Override
    public void onTabSelected() {
        // A Handler created with no looper binds to the calling thread's looper. The refresh and
        // the rating check run as a later message instead of inside the tab-selection callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshUserInfo();
                showScoreDialogIfNeeded();
            }
        });
    }

    /**
     * Draws cached counts first; any Throwable from that is caught and printed, so the network
     * request is still sent. On success it updates the counts, the new-fan label and the family
     * red dot, and replaces the cache. Failures are only printed, and the cached numbers stay on
     * screen.
     */
    private void loadRelationInfo() {
        GetRelaInfoRsp rsp = AppGlobals.friendInfoProperty.get();
        if (rsp != null) {
            try {
                updateRelationInfo(rsp);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        MaiMaiAgent.userRelationStatistic(UserSessionHelper.getUid2())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object model) {
                        HttpResponse<GetRelaInfoRsp> response = (HttpResponse<GetRelaInfoRsp>) model;
                        if (response.success) {
                            updateRelationInfo(response.data);
                            // A new-fan count of 5 shows "+" followed by the formatted 5. Zero or
                            // a negative count hides the label.
                            if (response.data.iNewFanNum > 0) {
                                newFansView.setText("+" + AmountFormatter.format(response.data.iNewFanNum));
                                newFansView.setVisibility(View.VISIBLE);
                            } else {
                                newFansView.setVisibility(View.GONE);
                            }
                            // Stored so the next loadRelationInfo can draw these counts before its
                            // own request returns.
                            AppGlobals.friendInfoProperty.set(response.data);
                            if (response.data.familyRed) {
                                myFamilyItem.showRedDot();
                            } else {
                                myFamilyItem.hideRedDot();
                            }
                        }
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Fills only the three counters. The new-fan label and the family red dot are set by the
     * network callback alone, so a cached render leaves them as they were.
     */
    private void updateRelationInfo(GetRelaInfoRsp rsp) {
        friendCountView.setText(AmountFormatter.format(rsp.iFriendNum));
        focusCountView.setText(AmountFormatter.format(rsp.iAttentionNum));
        fanCountView.setText(AmountFormatter.format(rsp.iFansNum));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Red dots are recomputed on every resume, since their read state can change on other
        // pages.
        updateMenuVisibility();
        new MainTabRefresher().refresh();
        // The dialog must still be visible, and the shared flag must report that the user went to
        // rate. The flag is cleared first so a later resume does not claim the reward again. Any
        // delivered reply shows the score toast, and failures are ignored.
        if (scoreDialog != null && scoreDialog.isVisible() && ScoreDialogFragment.Companion.isGotoScore()) {
            ScoreDialogFragment.Companion.setGotoScore(false);
            scoreDialog.dismissAllowingStateLoss();
            addObserver(MaiMaiAgent.gradeReward().subscribeWith(new BaseObserver() {
                @Override
                public void onSuccess(Object model) {
                    HttpResponse<Object> response = (HttpResponse<Object>) model;
                    ToastUtils.show(R.string.score_message);
                }

                @Override
                public void onFailure(BaseException e) {

                }
            }));
        }
    }

    /**
     * The invite dot is managed only while singleChatSwitch is 1, and the couple dot follows its
     * read state. The settings dot appears whenever UpdateManager reports a newer version.
     */
    private void updateMenuVisibility() {
        if (AppGlobals.appConfig.singleChatSwitch == 1 && inviteRewardItem != null) {
            if (RedDotManager.isRead("personal", "invite")) {
                inviteRewardItem.hideRedDot();
            } else {
                inviteRewardItem.showRedDot();
            }
        }

        if (coupleItem != null) {
            if (RedDotManager.isRead("personal", "couple")) {
                coupleItem.hideRedDot();
            } else {
                coupleItem.showRedDot();
            }
        }

        if (settingItem != null) {
            if (UpdateManager.getInstance().hasNewVersion()) {
                settingItem.showRedDot();
            } else {
                settingItem.hideRedDot();
            }
        }
    }

    @Override
    public boolean useImmersionMode() {

        // Sets a light status bar on the activity as a side effect on each call, then returns
        // whatever the base class decides.
        StatusBarUtils.setLightMode(getActivity(), true);

        return super.useImmersionMode();
    }
}
