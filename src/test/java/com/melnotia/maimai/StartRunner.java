package com.melnotia.maimai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.dallevex.keke.server.LocalServer;

import java.io.File;
import java.net.URI;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the Application from the manifest, then the
 * MAIN/LAUNCHER activity, following each activity it starts until the start settles. Prints the
 * activity on top and its visible texts, and writes a PNG of its screen. With the system property
 * start.uid (a seeded user) the start finds a stored session of that user.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        // The local server the app talks to, on the port of the app's server setting.
        LocalServer server = new LocalServer().start(URI.create(AppConfig2.ServerConfig.BASE_URL).getPort());
        try {
            String uid = System.getProperty("start.uid", "");
            if (!uid.isEmpty()) {
                UserSessionHelper.setCurrent(Long.parseLong(uid));
                UserSessionHelper.setCurrent(server.state.login(Long.parseLong(uid)));
            }
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = launch(intent);
        for (int i = 0; i < 10; i++) {
            Intent next = nextStarted(top, app);
            if (next == null) {
                break;
            }
            top = launch(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity on top: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.print("Visible texts:\n" + texts);
        File png = new File("target/start.png").getAbsoluteFile();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    /** The next activity started, waiting a while for one that a server answer starts. */
    private static Intent nextStarted(Activity top, Context app) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf((android.app.Application) app).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
