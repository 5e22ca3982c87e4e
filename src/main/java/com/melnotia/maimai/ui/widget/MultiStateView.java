/*
 * Switches a FrameLayout between its first child and up to three inflated state layouts, keeping
 * at most one of them visible. The constructor reads the layout ids and the starting state from
 * attributes. onFinishInflate runs once the XML children exist: it captures the content child,
 * inflates and adds the other layouts, then applies the state. After that, setViewState toggles
 * visibility and notifies an optional listener.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.master.common.R;

/**
 * Shows one of four states: the content (its child in the layout, state 0), or the error (1),
 * empty (2) or loading (3) layout named by its attributes.
 */
public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    public interface StateListener {
        void onStateChanged(int viewState);
    }

    /**
     * Indexed by the VIEW_STATE constants; an entry stays null when there is no view for that
     * state.
     */
    private final View[] stateViews = new View[4];
    private final int[] stateLayouts = new int[4];
    private int viewState;
    private StateListener stateListener;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        stateLayouts[VIEW_STATE_ERROR] = a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0);
        stateLayouts[VIEW_STATE_EMPTY] = a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0);
        stateLayouts[VIEW_STATE_LOADING] = a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0);
        // An unknown value, whether here or in setViewState, shows no view, because showState
        // makes only the matching index visible.
        viewState = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first XML child counts as content; any further children keep their visibility
        // and are never hidden.
        if (getChildCount() > 0) stateViews[VIEW_STATE_CONTENT] = getChildAt(0);
        for (int state = VIEW_STATE_ERROR; state <= VIEW_STATE_LOADING; state++) {
            if (stateLayouts[state] != 0) {
                // Inflated with attachToRoot false so the root's layout params are kept, then
                // added after the content so it draws on top.
                stateViews[state] = LayoutInflater.from(getContext()).inflate(stateLayouts[state], this, false);
                addView(stateViews[state]);
            }
        }
        // Applies the initial state; until this point, every child keeps its XML visibility.
        showState();
    }

    /** The view of a state, null when the layout gives none. */
    public View getView(int state) {
        // An out-of-range state returns null instead of throwing.
        return state >= 0 && state < stateViews.length ? stateViews[state] : null;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        // Setting the current state again neither reapplies visibility nor calls the listener.
        if (state == viewState) return;
        viewState = state;
        showState();
        // The listener is called after the views have been switched.
        if (stateListener != null) stateListener.onStateChanged(state);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private void showState() {
        for (int state = 0; state < stateViews.length; state++) {
            if (stateViews[state] != null) stateViews[state].setVisibility(state == viewState ? VISIBLE : GONE);
        }
    }
}
