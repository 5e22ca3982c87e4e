/*
 * Robolectric tests of the home page's update prompt, built on HomeTestBase's logIn, home, started
 * and await helpers. prompt waits for the dialog tagged UpdateManager.TAG and then for its view;
 * each test clicks one of its buttons and polls the started intents until a VIEW intent appears,
 * then checks where it points. The first test also checks the prompt's text and visible buttons,
 * that the prompt goes away after the click, and that the Me tab shows its red dot.
 */
package com.melnotia.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The home page offers a newer release the server has: the prompt, its buttons and the Me tab's dot. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest extends HomeTestBase {

    /**
     * Each test clears it right after its click and then fills it poll by poll from started().
     */
    private final List<Intent> seen = new ArrayList<>();

    /** The prompt the home page shows once the check has an answer. */
    private static UpdateAlertDialogFragment prompt(HomePageActivity home) throws InterruptedException {
        // The longest wait here, because the prompt exists only once the update check has
        // answered.
        await(5000, () -> home.getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG) != null);
        UpdateAlertDialogFragment dialog = (UpdateAlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG);
        // The fragment can be found before its view is created, so tests wait again before
        // touching its views.
        await(2000, () -> dialog.getView() != null);
        return dialog;
    }

    @Test
    public void aNewerReleaseIsPromptedAndHandedToTheStore() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        UpdateAlertDialogFragment dialog = prompt(home);
        assertTrue(UpdateManager.getInstance().hasNewVersion());
        assertEquals("Faster rooms and new games", ((TextView) dialog.getView().findViewById(R.id.update_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.official_update_container).getVisibility());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.iv_update_close).getVisibility());

        dialog.getView().findViewById(R.id.update_btn).performClick();
        seen.clear();
        await(2000, () -> {
            seen.addAll(started());
            // Keeps polling until a VIEW intent has been started, since the click may start other
            // intents first.
            return seen.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        });
        Intent store = seen.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        // The store link is a market URI for the app's own package.
        assertEquals("market://details?id=com.dallevex.keke", store.getDataString());
        // A dialog still being removed or already gone both count as dismissed.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());

        ((BottomNavBarView) home.findViewById(R.id.home_nav)).select(HomePageActivity.TAB_ME);
        // Selects the Me tab, then waits for its red dot, which the pending update should raise.
        await(2000, () -> ((BottomNavBarView) home.findViewById(R.id.home_nav)).hasRedTips(HomePageActivity.TAB_ME));
    }

    @Test
    public void theOfficialDownloadOpensTheReleasesFile() throws Exception {
        logIn(10001);
        UpdateAlertDialogFragment dialog = prompt(home());

        dialog.getView().findViewById(R.id.official_update_btn).performClick();
        seen.clear();
        await(2000, () -> {
            seen.addAll(started());
            return seen.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        });
        // Takes the first intent started after the click as the download; its path must end with
        // the release's apk file.
        assertTrue(seen.get(0).getDataString().endsWith("/app/keke-1.1.0.apk"));
    }
}
