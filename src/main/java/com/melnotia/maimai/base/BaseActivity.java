/*
 * Base for the app's screens. onCreate sets the content view, applies the immersive status bar and
 * registers on the event bus; onDestroy unregisters, drops pending handler messages, closes the
 * loading dialog and disposes the Rx calls added with addObserver. Fragments are placed through
 * replaceFragment, which BaseFragment also calls with its child manager. Messages sent to
 * noLeakHandler reach handlerMessage on the main thread only while the activity exists and is not
 * finishing.
 */
package com.melnotia.maimai.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Screen base: sets the layout of getLayoutId, registers on the event bus while alive, disposes
 * the Rx calls added with addObserver and owns the loading dialog.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Posts to handlerMessage without holding the activity once it is gone. */
    protected final Handler noLeakHandler = new NoLeakHandler(this);

    /**
     * Holds this screen's Rx calls; clearing it in onDestroy disposes any still running.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Made lazily by showProgress and set back to null on dismiss, so a later call builds a fresh
     * dialog.
     */
    private LoadingDialog progressDialog;

    protected abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An id of zero or less skips setContentView, leaving the layout to the subclass.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        if (useImmersionMode()) {
            StatusBarUtils.applyImmersion(this);
        }
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A null token removes every pending message and callback, so none reaches a destroyed
        // screen.
        noLeakHandler.removeCallbacksAndMessages(null);
        dismissProgress();
        compositeDisposable.clear();
    }

    /** Called after the layout is set; true draws the screen under a transparent status bar. */
    public boolean useImmersionMode() {
        return true;
    }

    public Bundle getArguments() {
        // Never returns null: without an intent or extras an empty Bundle comes back.
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        return extras == null ? new Bundle() : extras;
    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /** Finishes; false also drops the closing transition. */
    public void finish(boolean animate) {
        finish();
        // overridePendingTransition must follow finish to replace the exit animation; zero for
        // both means no animation.
        if (!animate) {
            overridePendingTransition(0, 0);
        }
    }

    public void addObserver(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    protected void handlerMessage(Message msg) {
    }

    public void showProgress() {
        showProgress("", false);
    }

    public void showProgress(String message, boolean cancelable) {
        // A finishing screen gets no dialog.
        if (isFinishing()) return;
        // The message and cancelability are applied only when the dialog is first made; a dialog
        // still showing keeps its earlier settings.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCanceledOnTouchOutside(cancelable);
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Shows the fragment of the class under the tag in the container, reusing one already added. */
    public Fragment setFragment(Class<? extends Fragment> clazz, int containerId, String tag, Bundle bundle) {
        return replaceFragment(getSupportFragmentManager(), clazz, containerId, tag, bundle);
    }

    /** Shows the fragment of the class under the tag in the manager's container, reusing one already added. */
    static Fragment replaceFragment(FragmentManager fm, Class<? extends Fragment> clazz, int containerId, String tag, Bundle bundle) {
        // Returns null and changes nothing without a container or tag, or when the manager can no
        // longer take transactions.
        if (containerId == 0 || TextUtils.isEmpty(tag) || fm.isDestroyed() || fm.isStateSaved()) {
            return null;
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor; any failure gives null.
                fragment = clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        // The bundle goes only to a fragment not yet added; one already added keeps its arguments.
        if (bundle != null && !fragment.isAdded()) {
            fragment.setArguments(bundle);
        }
        // Replace removes the other fragments in the container; the commit runs later, so the
        // fragment returned may not be attached yet.
        fm.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
        return fragment;
    }

    public Fragment setFragment(Class<? extends Fragment> clazz, int containerId, String tag) {
        return setFragment(clazz, containerId, tag, null);
    }

    /**
     * Gives every screen a subscriber method, since EventBus refuses to register an object without
     * one.
     */
    @Subscribe
    public void boringEvent(BaseFragment.BoringEvent event) {
    }

    /**
     * Bound to the main looper and holding the activity weakly, so queued messages do not keep a
     * destroyed screen in memory.
     */
    private static class NoLeakHandler extends Handler {
        private final WeakReference<BaseActivity> ref;

        NoLeakHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = ref.get();
            // Messages that arrive after the activity was collected or while it finishes are
            // dropped.
            if (activity != null && !activity.isFinishing()) {
                activity.handlerMessage(msg);
            }
        }
    }
}
