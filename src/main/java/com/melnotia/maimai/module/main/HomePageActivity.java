/*
 * Builds the main screen after login, with a Home tab, a Party page and a Me page. The Home tab
 * holds a room-list page and an Explore page in a pager under a header of titles that grow when
 * selected. Party and Me are fragments created on first pick in one shared container. onCreate
 * wires the bottom bar to showTab, uses the one-shot page and room jumps left in AppState and
 * clears them, then starts the update check, gift cache, banner info and room-type requests.
 * Red-dot counts arrive over the event bus and go straight to the bar.
 */
package com.melnotia.maimai.module.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallevex.keke.R;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.events.BottomNavRedTipsEvent;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.advert.RoomAdUtils;
import com.melnotia.maimai.module.gift.GiftCache;
import com.melnotia.maimai.module.main.home2.ExploreFragment;
import com.melnotia.maimai.module.main.home2.HomeChatFragment;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.main.tab.widget.HomeScaleTitleView;
import com.melnotia.maimai.module.mine.MineFragment;
import com.melnotia.maimai.module.tablive.TabLiveFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.PTViewPager;
import com.melnotia.maimai.update.AppUpdateChecker;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.List;

/**
 * The home page. Bottom tabs: Home (the room lists and Explore, under one header), Party and Me.
 * After login it goes where the server asks (a room, a tab), checks for a newer release and counts
 * the launches that the rate dialog waits for. It loads the gift catalogue that the pages outside a room read, the
 * banners that the rooms show and the room types.
 */
public class HomePageActivity extends BaseActivity implements IHomePageView {
    /**
     * These indexes match the order of the addTab calls in onCreate. showTab's loop from TAB_PARTY
     * to TAB_ME and the fragment tags rely on Party and Me being 1 and 2.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_PARTY = 1;
    public static final int TAB_ME = 2;
    /** The rate dialog is offered at this launch (MineFragment). */
    private static final int SCORE_LAUNCH = 3;

    private BottomNavBarView navBar;
    private BaseFragmentAdapter homeAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_page;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupHomeTab must run before any tab is selected. select calls showTab at once, and
        // showTab reads homeAdapter when Home is picked.
        super.onCreate(savedInstanceState);
        setupHomeTab();
        navBar = findViewById(R.id.home_nav);
        navBar.addTab(R.drawable.ic_home_tab_home, R.string.home_tab_home);
        navBar.addTab(R.drawable.ic_home_tab_party, R.string.home_tab_party);
        navBar.addTab(R.drawable.ic_home_tab_me, R.string.home_tab_me);
        // The listener is set before the first select, so the initial pick also runs showTab and
        // shows the right container.
        navBar.setOnTabChangeListener(this::showTab);
        // jumpPage is read once and cleared. An out-of-range value, or 0, falls back to Home. With
        // three tabs, 2 opens Me, while 5 or -1 opens Home.
        int page = AppState.jumpPage;
        AppState.jumpPage = 0;
        navBar.select(page > 0 && page < navBar.getChildCount() ? page : TAB_HOME);
        // The pending room id is cleared before entering, so this request is acted on once.
        if (AppState.jumpRoomId > 0) {
            long roomId = AppState.jumpRoomId;
            AppState.jumpRoomId = 0;
            ChatRoomNavigator.enterRoom(this, roomId);
        }
        // The counter rises by one per creation and stops at SCORE_LAUNCH: from 0 it reads 1, 2, 3
        // and then stays at 3.
        int launches = AppGlobals.scoreLauncherTimeProperty.get();
        if (launches < SCORE_LAUNCH) {
            AppGlobals.scoreLauncherTimeProperty.set(launches + 1);
        }
        // The update check and the room-type request below are handed to addObserver.
        // GiftCache.load and the banner init are started with no handle kept here.
        addObserver(UpdateManager.getInstance().check(new AppUpdateChecker()));
        GiftCache.load();
        RoomAdUtils.Companion.initBannerInfo();
        addObserver(MaiMaiAgent.getRoomTypes().subscribeWith(new BaseObserver<HttpResponse<List<RoomTypeInfo>>>() {
            @Override
            public void onSuccess(HttpResponse<List<RoomTypeInfo>> response) {
                // A response without data leaves the room types already in AppState as they were.
                if (response.data != null) {
                    AppState.roomTypes.set(response.data);
                }
            }
        }));
    }

    /** The room lists and Explore, paged under a header of their titles. */
    private void setupHomeTab() {
        PTViewPager pager = findViewById(R.id.home_viewpager);
        // Page order fixes the indexes: 0 is the room list and 1 is Explore. The header reads the
        // titles back through getPageTitle by the same index.
        homeAdapter = new BaseFragmentAdapter(getSupportFragmentManager(),
                Arrays.asList(new HomeChatFragment(), new ExploreFragment()),
                Arrays.asList(getString(R.string.home_page_chat), getString(R.string.home_page_explore)));
        pager.setAdapter(homeAdapter);
        MagicIndicator header = findViewById(R.id.home_header);
        StatusBarUtils.fitStatusBar(this, header);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return homeAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // A title is 20 sp while its page is selected and 17 sp otherwise. Its colour
                // moves between the light and white values set below.
                HomeScaleTitleView title = new HomeScaleTitleView(context, 20, 17);
                title.setNormalColor(getResources().getColor(R.color.home_text_light));
                title.setSelectedColor(getResources().getColor(R.color.white));
                title.setText(homeAdapter.getPageTitle(index));
                // A tap on a title moves the pager. ViewPagerHelper.bind carries the pager's
                // swipes back to the header.
                title.setOnClickListener(v -> pager.setCurrentItem(index));
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn, so the selected page is marked only by the title's size
                // and colour.
                return null;
            }
        });
        header.setNavigator(navigator);
        ViewPagerHelper.bind(header, pager);
    }

    /** Shows the tab's page (Party and Me are added the first time) and tells it it was picked. */
    private void showTab(int index) {
        // Home has its own container and Party and Me share home_pages, so exactly one of the two
        // is visible.
        findViewById(R.id.home_tab_home).setVisibility(index == TAB_HOME ? View.VISIBLE : View.GONE);
        findViewById(R.id.home_pages).setVisibility(index == TAB_HOME ? View.GONE : View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // For Home, the page to notify is whichever pager page is showing. For Party or Me, the
        // loop below replaces it.
        Fragment picked = index == TAB_HOME ? homeAdapter.getCurrentFragment() : null;
        // Each of Party and Me is found by tag. It is added on its first pick, shown on later
        // picks and hidden when another tab is picked. Picking Me the first time adds a
        // MineFragment and hides TabLiveFragment if it exists.
        for (int tab = TAB_PARTY; tab <= TAB_ME; tab++) {
            Fragment page = fm.findFragmentByTag(tag(tab));
            if (tab == index) {
                if (page == null) {
                    page = tab == TAB_PARTY ? new TabLiveFragment() : new MineFragment();
                    transaction.add(R.id.home_pages, page, tag(tab));
                } else {
                    transaction.show(page);
                }
                picked = page;
            } else if (page != null) {
                transaction.hide(page);
            }
        }
        // The commit runs now, so a newly added page is attached before the check below. State
        // loss is allowed, so a pick after the state is saved does not throw.
        transaction.commitNowAllowingStateLoss();
        // A page without a view yet is not told. Picking the same tab again calls onTabSelected
        // again, because select always notifies.
        if (picked instanceof BottomNavBarView.OnTabSelectedListener && picked.getView() != null) {
            ((BottomNavBarView.OnTabSelectedListener) picked).onTabSelected();
        }
    }

    private static String tag(int tab) {
        // The tags HomeTab1 and HomeTab2 let the fragment manager find pages it already holds,
        // such as those restored after recreation.
        return "HomeTab" + tab;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedTips(BottomNavRedTipsEvent event) {
        // setRedTips ignores an index outside the bar, and a count of 0 hides the dot.
        navBar.setRedTips(event.tabIndex, event.count);
    }

    @Override
    public void onLoginSignSuccess() {
        Logger.tag("HomePageActivity").info("login sign-in done");
    }

    @Override
    public void onLoginSignFailed() {
        Logger.tag("HomePageActivity").info("login sign-in failed");
    }
}
