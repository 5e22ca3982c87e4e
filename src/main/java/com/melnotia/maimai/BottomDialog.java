/*
 * Base class for dialogs anchored to the bottom of the screen that use the DialogBottomShow window
 * animation. It reports a width of -1 and keeps a per-id cache of findViewById results that lives
 * only as long as the fragment's view.
 */
package com.melnotia.maimai;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.golddraw.R;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BottomDialog extends BaseDialog {
    
    /**
     * The map is keyed by view id and filled lazily by getCachedView. It is emptied in
     * onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    
    public BottomDialog() {
        super();
    }
    
    @java.lang.Override()
    public void setupLayoutParams(@org.jetbrains.annotations.Nullable()
    WindowManager.LayoutParams lp) {
        if (lp != null) {
            lp.windowAnimations = R.style.DialogBottomShow;
        }
        if (lp != null) {
            lp.gravity = Gravity.BOTTOM;
        }
    }
    
    /**
     * A cache miss searches the current root view and stores only non-null hits, so a missing id
     * is searched again on every call. Before the view is created, or once getView() returns null,
     * the method returns null.
     */
    @org.jetbrains.annotations.Nullable()
    public View getCachedView(@androidx.annotation.IdRes()
    int viewId) {
        Map<Integer, View> map = viewCache;
        View view = map.get(viewId);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            if (view == null) {
                return null;
            }
            map.put(viewId, view);
        }
        return view;
    }
    
    public void clearViewCache() {
        viewCache.clear();
    }
    
    /**
     * -1 is the same value as ViewGroup.LayoutParams.MATCH_PARENT.
     */
    @java.lang.Override()
    public int getWidth() {
        return -1;
    }
    
    /**
     * Clearing the cache after the view is destroyed keeps a recreated view from being served
     * views from the old hierarchy.
     */
    @java.lang.Override()
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
