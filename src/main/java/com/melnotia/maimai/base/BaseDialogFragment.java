/*
 * DialogFragment base that adds lifecycle helpers. It keeps the host activity from onAttach and
 * offers show and dismiss calls that tolerate state loss. It registers with the event bus between
 * onViewCreated and onDestroyView when a subclass opts in, and collects Rx disposables that are
 * disposed in onDestroy. It also has a lazily built loading dialog that onDestroy dismisses, a
 * one-shot dismiss listener, and helpers that place child fragments into a container by tag.
 */
package com.melnotia.maimai.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnotia.maimai.message.Messager;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.ui.widget.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;

public class BaseDialogFragment extends DialogFragment implements Messager{

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not a FragmentActivity.
        mActivity = (FragmentActivity) context;
    }

    public void showAllowingStateLoss(FragmentManager fm, String tag) {
        if (fm == null) return;
        FragmentTransaction fmt = fm.beginTransaction();
        fmt.add(this, tag);
        // Committing while allowing state loss avoids the IllegalStateException after
        // onSaveInstanceState, but the dialog may not be restored if the activity is recreated.
        fmt.commitAllowingStateLoss();
    }

    public FragmentActivity mActivity;

    @Override
    public void dismissAllowingStateLoss() {
        // Returns early when the fragment is not attached to a manager, for example if it was
        // never shown or is already gone, instead of calling into the superclass.
        if (getFragmentManager() == null) return;
        super.dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView means event handlers only run while
        // the fragment's view exists.
        bind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbind();
    }

    public <T extends View> T findViewById(int id) {
        // getView() is null before onCreateView and after onDestroyView, so calls outside that
        // span throw NullPointerException.
        return getView().findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // Disposing cancels every subscription added through addObserver. A later addObserver or
        // getDisposeComposite call creates a fresh container.
        disposeComposite();
    }

    private CompositeDisposable compositeDisposable;

    public void addObserver(Disposable d) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // created after disposeComposite has run.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(d);
    }

    public void disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    public CompositeDisposable getDisposeComposite() {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    LoadingDialog progressDialog;

    public void showProgress() {
        // The short overloads default to no message, not cancelable on outside touch, and a dim
        // amount of 0.5.
        showProgress("");
    }

    public void showProgress(String message) {
        showProgress(message, false);
    }

    public void showProgress(String message, boolean cancelable) {
        showProgress(message, cancelable, 0.5f);
    }

    public void showProgress(String message, boolean cancelable, float dimAmount) {
        try {
            // Message, cancel and dim settings apply only when the dialog is built. For example,
            // showProgress("A") followed by showProgress("B") still shows "A" until
            // dismissProgress clears the field.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(getContext());
                progressDialog.setCanceledOnTouchOutside(cancelable);
                progressDialog.setDimAmount(dimAmount);
                if (!TextUtils.isEmpty(message)) {
                    progressDialog.setMessage(message);
                }
            }
            // 页面未结束时才显示
            if (getActivity() != null && !getActivity().isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            // Failures while building or showing the dialog are printed and swallowed, so a
            // progress call never throws to its caller.
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgress build a new dialog with fresh
            // arguments.
            progressDialog = null;
        }
    }

    /**
     * 发送消息
     */
    @Override
    public void sendMessage(Object o) {
        EventBusHelper.post(o);
    }

    @Override
    public void bind() {
        if (bindMessages()) {
            // Registration happens only when a subclass overrides bindMessages to return true.
            EventBusHelper.register(this);
        }
    }

    @Override
    public void unbind() {
        EventBusHelper.unregister(this);
    }

    /**
     * 是否接收消息
     */
    public boolean bindMessages() {
        return false;
    }

    private DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
            // The listener is cleared after it fires, so each setOnDismissListener call gets at
            // most one notification.
            mOnDismissListener = null;
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Subscribe
    public void boringEvent(BaseFragment.BoringEvent o) {
    }

    /**
     * 在一个父容器中设置一个新的fragment
     */
    protected Fragment setFragment(Class<? extends Fragment> clazz, int id, String tag) {
        // Delegates with no arguments bundle.
        return setFragment(clazz, id, tag, null);
    }

    protected Fragment setFragment(Class<? extends Fragment> clazz, int id, String tag, Bundle bundle) {
        // Returns null without doing anything when the container id is 0, the tag is empty, or the
        // child manager is destroyed or has saved its state, since a commit then could throw or be
        // lost.
        if (id == 0 || TextUtils.isEmpty(tag) || getChildFragmentManager() == null
                || getChildFragmentManager().isDestroyed()
                || getChildFragmentManager().isStateSaved())
            return null;

        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);

        if (fragment == null) {
            try {
                // newInstance needs an accessible no-argument constructor. If it fails, the error
                // is printed, fragment stays null and the check below returns null.
                fragment = clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            // An existing fragment with this tag is removed in its own transaction and the same
            // instance is added again by the replace below, so it is reused rather than recreated.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        if (fragment == null || getChildFragmentManager().isDestroyed()
                || getChildFragmentManager().isStateSaved()) {
            return null;
        }
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // replace removes whatever fragments sit in container id and adds this one under tag.
        ft.replace(id, fragment, tag);

        ft.commitAllowingStateLoss();

        return fragment;
    }
}
