package com.melnotia.maimai.module.chatroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.melnotia.maimai.common.AppGlobals.AppContext;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A part of the room screen: inflates its layout into itself; init() sets it up. It shares
 * the room's VoiceChatViewModel with the screen; its calls end when it leaves the window.
 */
public abstract class VoiceChatView extends FrameLayout {
    private final CompositeDisposable disposables = new CompositeDisposable();
    protected VoiceChatViewModel viewModel;
    private boolean initialized;

    public VoiceChatView(Context context) {
        this(context, null);
    }

    public VoiceChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (AppContext.findActivity(context) instanceof FragmentActivity) {
            viewModel = ViewModelProviders.of((FragmentActivity) AppContext.findActivity(context)).get(VoiceChatViewModel.class);
        }
        LayoutInflater.from(context).inflate(getLayoutId(), this);
    }

    protected abstract int getLayoutId();

    public void init() {
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /** Set up once, when first attached: the subclass' own fields are set by then. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) {
            initialized = true;
            init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.clear();
    }
}
