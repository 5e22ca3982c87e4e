package com.melnotia.maimai.module.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.login.presenter.LoginPresenter;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.tablive.TabLiveFragment;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The local server, a logged-in user as the start leaves one, and the home page's parts (on a tall screen). */
@Config(qualifiers = "w400dp-h2400dp")
public abstract class HomeTestBase extends LocalServerTestBase {

    @After
    public void closeSocket() {
        WebSocketUtils.disconnect();
    }

    /** Logs the user in and loads the user as the start does. */
    protected void logIn(long uid) throws InterruptedException {
        UserSessionHelper.setCurrent(uid);
        UserSessionHelper.setCurrent(server.state.login(uid));
        LoginPresenter.login(RuntimeEnvironment.getApplication(), null);
        await(5000, () -> AppState.currentUser.get() != null && AppState.currentUser.get().lUid == uid);
    }

    protected static HomePageActivity home() {
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    /** The home page's page of a bottom tab (Party, Me). */
    protected static <T extends Fragment> T tab(HomePageActivity home, int index) {
        return (T) home.getSupportFragmentManager().findFragmentByTag("HomeTab" + index);
    }

    /** The texts that a list shows, row by row (a list on no screen is laid out on its own). */
    protected static List<String> texts(RecyclerView list) {
        if (list.isAttachedToWindow()) {
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row of the list that shows this text (laid out as by texts), or null. */
    protected static View row(RecyclerView list, String text) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> rowTexts = new ArrayList<>();
            collect(list.getChildAt(i), rowTexts);
            if (rowTexts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The Party tab's page (0 official, 1 1v1, 2 Live), made the current one. */
    protected static <T extends Fragment> T partyPage(HomePageActivity home, int page) throws InterruptedException {
        ((BottomNavBarView) home.findViewById(R.id.home_nav)).select(HomePageActivity.TAB_PARTY);
        TabLiveFragment party = tab(home, HomePageActivity.TAB_PARTY);
        ((ViewPager) party.getView().findViewById(R.id.live_viewpager)).setCurrentItem(page);
        T fragment = (T) party.fragmentAdapter.getItem(page);
        await(5000, () -> fragment.getView() != null && fragment.isResumed());
        return fragment;
    }

    /** The activities started so far, the next first (the list is emptied). */
    protected static List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            all.add(next);
        }
        return all;
    }

    /** The first activity started for that class name, or null. */
    protected static Intent started(List<Intent> intents, String className) {
        for (Intent intent : intents) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
