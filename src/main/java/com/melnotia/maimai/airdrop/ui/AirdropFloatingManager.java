/*
 * Holds one floating AirdropView, built on demand inside a container supplied by FloatingView.
 * showView creates and adds the view only while none exists. hideView removes it and clears the
 * reference, so the next showView builds a fresh view.
 */
package com.melnotia.maimai.airdrop.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.floatingview.FloatingView;

/**
 * description:漂浮窗管理器
 */
public class AirdropFloatingManager extends FloatingView {
    /**
     * The single instance is created eagerly when the class loads, and getInstance always returns
     * that same object.
     */
    static  AirdropFloatingManager  instance;
    static {
        instance = new AirdropFloatingManager();
    }
    public  static  AirdropFloatingManager getInstance(){
        return instance;
    }

    public FloatingView hideView() {
        //2、见端视图从父控件中移除掉
        if (getContainer() != null) {
            getContainer().removeView(mEnFloatingView);
        }
        // Clearing the reference is what lets ensureMiniPlayer build a new view on the next
        // showView.
        mEnFloatingView = null;
        return this;
    }

    public FloatingView showView() {
        //2、视图建立
        ensureMiniPlayer(AppContext.getContext());
        return this;
    }

    @Override
    protected void ensureMiniPlayer(Context context) {
        if (mEnFloatingView == null) {
            //1、建立视图
            mEnFloatingView = new AirdropView(context.getApplicationContext());
            //2、设置位置
            mEnFloatingView.setLayoutParams(getParams());
            //3、加入到父容器中
            addFloatingView(mEnFloatingView);
        }
    }

    @Override
    protected FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The view is placed at the top-right corner, 209 dp below the top of its container.
        params.gravity = Gravity.TOP | Gravity.END;
        params.topMargin = DensityUtil.dp2px(209.0F);
        return params;
    }
}
