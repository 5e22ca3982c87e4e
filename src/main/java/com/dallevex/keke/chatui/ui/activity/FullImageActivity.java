/*
 * Shows one image full screen, zooming it out of its thumbnail and back into it. onCreate reads a
 * FullImageInfo extra, and showImage loads the image. At the first pre-draw, showImage stores the
 * offsets and scales that animateEnter and animateExit share, so the exit reuses the entry
 * measurement. A tap or Back plays the exit and finishes in its end action. On API 26 with a
 * translucent or floating theme, fixed orientation is suppressed.
 */
package com.dallevex.keke.chatui.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallevex.keke.chatui.enity.FullImageInfo;
import com.melnotia.maimai.ui.glide.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tv.master.module.im.R;

public class FullImageActivity extends Activity {

    LinearLayout rootLayout;
    ImageView imageView;

    /**
     * These map the laid-out full view onto the thumbnail frame; they are set once in onPreDraw
     * and used as the entry start and the exit end.
     */
    private int offsetX;
    private int offsetY;
    private float scaleX;
    private float scaleY;
    private Drawable background;

    /**
     * On API 26 the platform throws when a translucent or floating activity requests a fixed
     * orientation, so on that version the request is dropped.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && isWindowTranslucent()){
            return;
        }else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    //判断当前窗口是否为透明或浮动样式
    private boolean isWindowTranslucent() {
        // Applies the hidden ActivityInfo.isTranslucentOrFloating, found by reflection, to this
        // theme's Window attributes; any reflection failure yields false.
        boolean result=false;
        try {
            //反射获得 Window 属性数组
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            final int[] window  = (int[]) windowField.get(null);

            //调用 isTranslucentOrFloating 判断
            TypedArray a = this.obtainStyledAttributes(window);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (boolean) m.invoke(null, a);
            a.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean clearFixedOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which clears the manifest orientation held in
            // the activity's own ActivityInfo.
            activityInfo.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, where API 26 performs that orientation check.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && isWindowTranslucent()){
            clearFixedOrientation();
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_image);
        imageView = (ImageView) findViewById(R.id.full_image);
        rootLayout = (LinearLayout) findViewById(R.id.full_lay);
        Intent in = getIntent();
        // The info is expected under the key FullImageInfo; if it is absent, showImage returns
        // early and the animation fields stay zero.
        FullImageInfo info = in.getParcelableExtra("FullImageInfo");
        showImage(info);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateExit(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // No window transition here, so only the shrink animation is seen when
                        // closing.
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
    }
    private void showImage(final FullImageInfo info){
        if(info == null){
            return;
        }
        final int x = info.getX();
        final int y = info.getY();
        final int width = info.getWidth();
        final int height = info.getHeight();
        background = new ColorDrawable(Color.BLACK);
        rootLayout.setBackground(background);
        // Pre-draw fires after layout, when the view's size and screen position are real, but
        // before the first frame, so the image starts over the thumbnail without a full-size
        // flash.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                // Example: a thumbnail at (100, 400) sized 200x150 and a full view at (0, 300)
                // sized 1080x810 give offsets of 100 and 100 and scales of about 0.185 each.
                offsetX = x - location[0];
                offsetY = y - location[1];
                // Multiplying by 1f avoids integer division, which would truncate these ratios to
                // zero.
                scaleX = width * 1f / imageView.getWidth();
                scaleY = height * 1f / imageView.getHeight();
                animateEnter();
                return true;
            }
        });
        ImageLoader.loadImage(this,imageView,
                info.getImageUrl());
    }

    private void animateEnter() {
        // A top-left pivot keeps that corner fixed while scaling, matching offsets measured from
        // the view's top-left corner.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleY);
        imageView.setTranslationX(offsetX);
        imageView.setTranslationY(offsetY);
        imageView.animate()
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        // Fades the backdrop in over the same 500 ms as the zoom.
        ObjectAnimator oa = ObjectAnimator.ofInt(background, "alpha", 0, 255);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setDuration(500);
        oa.start();
    }

    /**
     * Reverses the entry toward the stored thumbnail frame. endAction runs after the view
     * animation ends, so the activity stays visible until the image has shrunk back.
     */
    private void animateExit(Runnable endAction) {
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.animate()
                .scaleX(scaleX)
                .scaleY(scaleY)
                .translationX(offsetX)
                .translationY(offsetY)
                .withEndAction(endAction)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        ObjectAnimator oa = ObjectAnimator.ofInt(background, "alpha", 255, 0);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setDuration(500);
        oa.start();
    }


    /**
     * Skips super.onBackPressed; the exit animation's end action does the finishing instead.
     */
    @Override
    public void onBackPressed() {
        // 返回时先播放退出动画再关闭
        animateExit(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
