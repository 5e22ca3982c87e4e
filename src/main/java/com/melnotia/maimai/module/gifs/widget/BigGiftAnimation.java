/*
 * Plays a gift's effect once over the whole container. The notify's send type and gift id select
 * an equip, and its effect URL is loaded as an SVGA. The animation stops itself when the movie
 * ends, when the load fails or when no equip exists.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnotia.maimai.manager.gift.EquipManager;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;

/** A gift's effect (its SVGA movie) played once over the room. */
public class BigGiftAnimation extends BaseGiftAnimation {
    private final MultiGiftNotify notify;

    public BigGiftAnimation(Context context, MultiGiftNotify notify) {
        super(context);
        this.notify = notify;
    }

    @Override
    protected View createView(ViewGroup container) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Equip equip = EquipManager.getEquip(MultiGiftNotify.toEquipType(notify.sendGiftType), notify.iGiftId);
        if (equip == null) {
            // Stop is posted, not called: createView runs before play stores and adds the view, so
            // a direct stop would find no view to remove, and the view would then be added and
            // never taken out.
            view.post(this::stop);
            return view;
        }
        ImageLoader2.loadSvga(context, view, equip.effectUrl, 1, true, new RequestListener<GlideSvgaDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GlideSvgaDrawable> target, boolean isFirstResource) {
                view.post(BigGiftAnimation.this::stop);
                // Returning false lets Glide go on with its usual handling of the failure.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideSvgaDrawable resource, Object model, Target<GlideSvgaDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // On success, the movie's end is what stops the animation and takes its view out.
                resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        stop();
                    }
                });
                return false;
            }
        });
        return view;
    }
}
