/*
 * Base for the app's fragments, tying setup to the view's life. onViewCreated adds the back-press
 * callback, registers on the event bus, calls onInitView and applies immersion; onDestroyView
 * unregisters, closes the loading dialog, disposes the Rx calls and resets the data flag.
 * Visibility follows both resume/pause and show/hide, and becomeVisible runs lazyData on the first
 * showing of each view before onVisible. A listener set with setOnBackPressedListener may consume
 * back presses; the ones it leaves go on to the activity.
 */
package com.melnotia.maimai.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnotia.maimai.events.OnNetConnected;
import com.melnotia.maimai.events.OnNetDisConnect;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Fragment base: inflates getLayoutId, is on the event bus while its view lives, disposes the Rx
 * calls added with addObserver, and reports lazyData once and onVisible/onInvisible as it is
 * resumed, paused, shown or hidden.
 */
public abstract class BaseFragment extends Fragment {

    /** A subscriber every fragment has, so that registering never fails. */
    public static class BoringEvent {
    }

    /**
     * Returns true when the press was handled, so it goes no further.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /**
     * Set in onAttach; this class never clears it.
     */
    protected Context mContext;
    private View rootView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private LoadingDialog progressDialog;
    /**
     * Reset in onDestroyView, so a view rebuilt from the back stack loads its data again.
     */
    private boolean dataLoaded;
    private boolean fragmentCreated;
    private boolean fragmentVisible;
    private OnBackPressedListener onBackPressedListener;

    /**
     * Enabled only while a listener is set.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (onBackPressedListener == null || !onBackPressedListener.onBackPressed()) {
                // not consumed: hand the press on to the next handler
                setEnabled(false);
                // Disabling first stops the dispatcher from calling this callback again, which
                // would recurse; afterwards it is enabled again only if a listener is still set.
                requireActivity().onBackPressed();
                setEnabled(onBackPressedListener != null);
            }
        }
    };

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view's lifecycle owner, so the callback leaves with each destroyed view and
        // each new view adds it again.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        fragmentCreated = true;
        // Registration comes before onInitView, so events can already be received there.
        bind();
        onInitView();
        if (useImmersionMode()) {
            StatusBarUtils.applyImmersion(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is resumed without becoming visible; onHiddenChanged reports it once
        // it is shown.
        if (!isHidden()) {
            becomeVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            fragmentVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before resume the change is left to onResume, which checks isHidden itself.
        if (!isResumed()) return;
        if (hidden) {
            fragmentVisible = false;
            onInvisible();
        } else {
            becomeVisible();
        }
    }

    private void becomeVisible() {
        fragmentVisible = true;
        // lazyData runs once per view: shown, hidden and shown again calls lazyData once and
        // onVisible twice.
        if (!dataLoaded) {
            dataLoaded = true;
            lazyData();
        }
        onVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentCreated = false;
        unbind();
        dismissPregress();
        compositeDisposable.clear();
        // Clearing the flag makes the next view's first showing load again.
        dataLoaded = false;
    }

    /** True from the view's making to its end. */
    public boolean isFragmentCreated() {
        return fragmentCreated;
    }

    /** True while the fragment is shown (resumed and not hidden). */
    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    /** Called once the view exists. */
    protected void onInitView() {
    }

    /** Called the first time the fragment shows after its view was made. */
    protected void lazyData() {
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /** Loads the data again. */
    public void refresh() {
        // Calls lazyData directly, without touching the once-only flag.
        lazyData();
    }

    public boolean useImmersionMode() {
        return true;
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findViewById(int id) {
        // Looks only inside this fragment's own view; gives null before the view is inflated.
        return rootView == null ? null : rootView.<T>findViewById(id);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
        // Without a listener the callback is off, so back presses skip this fragment.
        backCallback.setEnabled(listener != null);
    }

    public void addObserver(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    public CompositeDisposable getDisposeComposite() {
        return compositeDisposable;
    }

    public void sendMessage(Object message) {
        EventBus.getDefault().post(message);
    }

    public void bind() {
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void boringEvent(BoringEvent event) {
    }

    /**
     * Empty hooks a subclass overrides to react to the network coming back or going away.
     */
    @Subscribe
    public void onNetWorkChange(OnNetConnected event) {
    }

    @Subscribe
    public void onNetWorkChange(OnNetDisConnect event) {
    }

    /**
     * Creates the dialog on first use; a missing or finishing activity gets none.
     */
    public void showPregress() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.show();
    }

    public void dismissPregress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Shows the fragment of the class under the tag in the container, reusing one already added. */
    protected Fragment setFragment(Class<? extends Fragment> clazz, int containerId, String tag, Bundle bundle) {
        return BaseActivity.replaceFragment(getChildFragmentManager(), clazz, containerId, tag, bundle);
    }

    protected Fragment setFragment(Class<? extends Fragment> clazz, int containerId, String tag) {
        return setFragment(clazz, containerId, tag, null);
    }
}
