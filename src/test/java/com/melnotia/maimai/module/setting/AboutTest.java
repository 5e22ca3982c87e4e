/*
 * Checks the About page: the version text from AppInfo, the three policy links, and the
 * new-version row. Before any release is offered, the row shows the installed version with no red
 * dot, and a click adds no dialog. After UpdateManager checks through AppUpdateChecker and reports
 * a new version, a fresh About page shows v1.1.0 and the dot, and a click adds the update dialog.
 * forgetTheOfferedRelease clears the manager's checker before and after each test so an offer does
 * not carry over.
 */
package com.melnotia.maimai.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.module.user.UserTestBase;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.update.AppUpdateChecker;
import com.melnotia.maimai.utils.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About: the installed version, the three policy pages, and the update row once the server offers a release. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends UserTestBase {

    /** The update manager keeps the offered release for the app's life: each test starts and ends without one. */
    @Before
    @After
    public void forgetTheOfferedRelease() throws Exception {
        // Sets the singleton's private checker field to null.
        java.lang.reflect.Field checker = UpdateManager.class.getDeclaredField("checker");
        checker.setAccessible(true);
        checker.set(UpdateManager.getInstance(), null);
    }

    private static AboutActivity open() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void versionLinksAndTheUpdateRow() throws Exception {
        me(10001);
        AboutActivity about = open();
        // The version text only has to start with "v" and the version name, so more text may
        // follow.
        assertTrue(text(about, R.id.version).startsWith("v" + AppInfo.versionName));
        assertEquals("v" + AppInfo.versionName, text(about, R.id.tv_about_newversion));
        assertEquals(View.GONE, about.findViewById(R.id.v_about_redcircle).getVisibility());
        about.findViewById(R.id.rl_about_newversion).performClick();
        // With no release offered, the click adds no fragment under UpdateManager.TAG.
        assertNull(about.getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG));

        int[] links = {R.id.tv_about_service, R.id.tv_about_privacy, R.id.tv_about_privacy_euro};
        String[] urls = {UrlConfig.Companion.SERVICE_URL, UrlConfig.Companion.PRIVACY_URL, UrlConfig.Companion.EURO_PRIVACY_URL};
        // Drains earlier launches so each link click's intent is the next one returned.
        while (nextStarted() != null) {
        }
        // links and urls line up by index: service, privacy, then EU privacy.
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent page = nextStarted();
            assertEquals(PTWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra(PTWebViewActivity.KEY_URL));
        }

        // the server offers a newer release (as the home page asks for it): the row shows it and prompts it
        UpdateManager.getInstance().check(new AppUpdateChecker());
        // The check is asynchronous, so the test waits until the manager reports a new version.
        await(5000, () -> UpdateManager.getInstance().hasNewVersion());
        // A new About page is built, and it shows the offered release.
        AboutActivity again = open();
        assertEquals("v1.1.0", text(again, R.id.tv_about_newversion));
        assertEquals(View.VISIBLE, again.findViewById(R.id.v_about_redcircle).getVisibility());
        again.findViewById(R.id.rl_about_newversion).performClick();
        // The update dialog is added asynchronously under UpdateManager.TAG, hence the wait.
        await(2000, () -> again.getSupportFragmentManager().findFragmentByTag(UpdateManager.TAG) != null);
    }
}
