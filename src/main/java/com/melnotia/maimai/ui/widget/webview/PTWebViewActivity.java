/*
 * Opens the page with its address and title as intent extras and builds the fragment from them on
 * first creation. It also listens for picked images: a progress dialog covers the upload, and the
 * uploaded URL goes out on the event bus.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.UploadImgEvent;

/**
 * The full-screen web page that the app component opens (AppOpenWeb, FAQ, terms and privacy): a
 * {@link PTWebViewFragment} under its title. An image the page asks for is picked and uploaded
 * here and handed to the page as an {@link UploadImgEvent}.
 */
public class PTWebViewActivity extends TakePhotoActivity {
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";

    /**
     * Needs a new task when started from a non-activity context, such as the application.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, PTWebViewActivity.class).putExtra(KEY_URL, url).putExtra(KEY_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pt_webview;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnTakePhotoListener(new OnTakePhotoListener() {
            @Override
            public void onTakeFail(int requestCode) {
            }

            // The picked file is uploading now; the dialog stays until an upload callback.
            @Override
            public void onTakeSuccess(int requestCode, String path) {
                showProgress();
            }

            // The URL goes on the event bus, where the page's upload handler can pick it up.
            @Override
            public void onUploadSuccess(int requestCode, String path, String url) {
                dismissProgress();
                EventBusHelper.post(new UploadImgEvent(url));
            }

            // A failed upload only closes the dialog; nothing is sent to the page.
            @Override
            public void onUploadFailure(int requestCode, String path) {
                dismissProgress();
            }
        });
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second page.
        if (savedInstanceState == null) {
            PTWebViewConfig config = new PTWebViewConfig(getIntent().getStringExtra(KEY_URL));
            config.title = getIntent().getStringExtra(KEY_TITLE);
            // commitNow adds the fragment at once, inside onCreate.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.web_container, PTWebViewFragment.newInstance(config)).commitNow();
        }
    }
}
