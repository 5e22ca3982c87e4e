package com.melnotia.maimai.baijia;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.bj.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Metadata;

@Metadata(mv = {1, 6, 0}, k = 1, d1 = {"\u0000\u001e\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\b&\u0018\u00002\u00020\u0001B\u0005¢\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0016J\u0012\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0016¨\u0006\t"}, d2 = {"Lcom/melnotia/maimai/baijia/BottomDialog;", "Lcom/melnotia/maimai/base/BaseDialog;", "()V", "getWidth", "", "setupLayoutParams", "", "lp", "Landroid/view/WindowManager$LayoutParams;", "baijia_kitoGooglePlayRelease"}, xi = 48)
public abstract class BottomDialog extends BaseDialog {
    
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
    
    @java.lang.Override()
    public int getWidth() {
        return -1;
    }
    
    @java.lang.Override()
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
