/*
 * Checks that the manifest's application is MaiMaiApplication and that AppContext holds that same
 * instance. It also checks that the launcher intent targets LaunchActivity, and that building it
 * through setup shows its content view.
 */
package com.melnotia.maimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.module.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentOpensTheStartPageOfTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MaiMaiApplication);
        assertEquals(app, AppContext.getContext());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives create, start and resume, so the content view is attached and shown.
        Activity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(android.R.id.content).isShown());
    }
}
