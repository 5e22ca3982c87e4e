package com.melnotia.maimai.ui.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide image loading for the screens: plain, round, rounded-corner and background loads from a
 * URL or a resource, and SVGA animations from an asset path or a URL.
 */
public class ImageLoader2 {

    private static final String ASSET = "file:///android_asset/";
    private static boolean svgaRegistered;

    /** Null when there is nothing to load into or the screen is already gone. */
    @Nullable
    private static RequestManager with(Context context, View view) {
        if (view == null) return null;
        Context c = context != null ? context : view.getContext();
        if (c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed())) return null;
        return Glide.with(c);
    }

    public static void load(Context context, ImageView view, Object model) {
        load(context, view, model, 0);
    }

    public static void load(Context context, ImageView view, Object model, int placeholder) {
        RequestManager glide = with(context, view);
        if (glide != null) {
            glide.load(model).placeholder(placeholder).error(placeholder).into(view);
        }
    }

    public static void loadImage(Context context, ImageView view, Object model) {
        load(context, view, model, 0);
    }

    public static void loadImage(Context context, ImageView view, Object model, int placeholder) {
        load(context, view, model, placeholder);
    }

    public static void loadImage(Context context, ImageView view, Object model, int placeholder, int radius) {
        RequestManager glide = with(context, view);
        if (glide != null) {
            glide.load(model).placeholder(placeholder).error(placeholder)
                    .transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1))).into(view);
        }
    }

    public static void loadWithPlaceholder(Context context, ImageView view, Object model, int placeholder) {
        load(context, view, model, placeholder);
    }

    public static void loadGif(Context context, ImageView view, Object model, int placeholder) {
        load(context, view, model, placeholder);
    }

    public static void loadIcon(Context context, ImageView view, Object model, int placeholder) {
        load(context, view, model, placeholder);
    }

    public static void loadGiftImage(Context context, ImageView view, Object model) {
        load(context, view, model, 0);
    }

    public static void loadAvatar(Context context, ImageView view, Object model) {
        loadAvatar(context, view, model, 0);
    }

    /** Cut to a circle. */
    public static void loadAvatar(Context context, ImageView view, Object model, int placeholder) {
        RequestManager glide = with(context, view);
        if (glide != null) {
            glide.load(model).placeholder(placeholder).error(placeholder).circleCrop().into(view);
        }
    }

    public static void loadCircle(Context context, ImageView view, Object model) {
        loadAvatar(context, view, model, 0);
    }

    public static void loadCircleWithPlaceholder(Context context, ImageView view, Object model, int placeholder) {
        loadAvatar(context, view, model, placeholder);
    }

    /** Corners rounded by radius pixels. */
    public static void loadRoundedImage(Context context, ImageView view, Object model, int radius) {
        loadImage(context, view, model, 0, radius);
    }

    /** Corners rounded by 16 dp. */
    public static void loadcal16(Context context, ImageView view, Object model) {
        if (view != null) {
            loadRoundedImage(context, view, model, Math.round(16 * view.getResources().getDisplayMetrics().density));
        }
    }

    /** Shows the picture as the view's background. */
    public static void loadBackground(Context context, final View view, Object model) {
        RequestManager glide = with(context, view);
        if (glide == null) return;
        glide.load(model).into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                getView().setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                getView().setBackground(placeholder);
            }
        });
    }

    public static void setBackground(Context context, View view, Object model) {
        loadBackground(context, view, model);
    }

    /** The picture of an ImageView, the background of any other view. */
    public static void loadResource(Context context, View view, Object model) {
        if (view instanceof ImageView) {
            load(context, (ImageView) view, model, 0);
        } else {
            loadBackground(context, view, model);
        }
    }

    public static void loadResource(Context context, int resId, View view) {
        loadResource(context, view, resId);
    }

    public static void loadDrawable(Context context, View view, Object model) {
        loadResource(context, view, model);
    }

    /** Loads the picture as a Bitmap for the listener, cut to a circle when circle is true. */
    public static void loadBitmap(Context context, Object model, boolean circle, RequestListener<Bitmap> listener) {
        if (context == null) return;
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(model).listener(listener);
        (circle ? request.circleCrop() : request).submit();
    }

    /** Loads the picture as a Drawable for the listener alone (no view shows it). */
    public static void load(Context context, Object model, RequestListener<Drawable> listener) {
        if (context == null) return;
        Glide.with(context).load(model).listener(listener).preload();
    }

    /** A model that loads a drawable resource. */
    public static Object fromResource(int resId) {
        return resId;
    }

    public static Object getDrawable(int resId) {
        return resId;
    }

    public static Object resourceRef(int resId) {
        return resId;
    }

    public static Object resourceUri(int resId) {
        return resId;
    }

    public static Object resourceUrl(int resId) {
        return resId;
    }

    public static Object resourceOf(int resId) {
        return resId;
    }

    public static void loadSvga(Context context, ImageView view, String path) {
        loadSvga(context, view, path, 0, true, null);
    }

    public static void loadSvga(Context context, ImageView view, String path, RequestListener<GlideSvgaDrawable> listener) {
        loadSvga(context, view, path, 0, true, listener);
    }

    public static void loadSvga(Context context, ImageView view, String path, int loops, boolean clearAfterStop) {
        loadSvga(context, view, path, loops, clearAfterStop, null);
    }

    /**
     * Plays an SVGA movie (an asset path, or a URL) loops times, 0 for ever; clearAfterStop blanks
     * the view once it ends.
     */
    public static void loadSvga(Context context, ImageView view, String path, int loops, boolean clearAfterStop,
                                RequestListener<GlideSvgaDrawable> listener) {
        RequestManager glide = with(context, view);
        if (glide == null || path == null) return;
        registerSvga(view.getContext());
        glide.as(GlideSvgaDrawable.class)
                .load(path.contains("://") ? path : ASSET + path)
                .set(GlideConstantUtils.Companion.getLOOP_COUNT(), loops)
                .set(GlideConstantUtils.Companion.getCLEAR_AFTER_STOP(), clearAfterStop)
                .listener(listener)
                .into(view);
    }

    public static void load(Context context, ImageView view, String path, int loops, boolean clearAfterStop,
                            RequestListener<GlideSvgaDrawable> listener) {
        loadSvga(context, view, path, loops, clearAfterStop, listener);
    }

    public static void playSvga(Context context, ImageView view, String path) {
        loadSvga(context, view, path, 0, true, null);
    }

    public static void playSvga(Context context, ImageView view, String path, int loops, boolean clearAfterStop) {
        loadSvga(context, view, path, loops, clearAfterStop, null);
    }

    public static void loadWithListener(Context context, ImageView view, String path, RequestListener<GlideSvgaDrawable> listener) {
        loadSvga(context, view, path, 0, true, listener);
    }

    private static synchronized void registerSvga(Context context) {
        if (svgaRegistered) return;
        svgaRegistered = true;
        Glide.get(context).getRegistry().append(InputStream.class, GlideSvgaDrawable.class, new SvgaDecoder());
    }

    /** Decodes an SVGA file into a drawable that plays it. */
    static class SvgaDecoder implements ResourceDecoder<InputStream, GlideSvgaDrawable> {
        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            return true;
        }

        @Override
        public Resource<GlideSvgaDrawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
            GlideSvgaDrawable drawable = new GlideSvgaDrawable(new SVGAVideoEntity(source));
            drawable.setLoops(options.get(GlideConstantUtils.Companion.getLOOP_COUNT()));
            drawable.setClearAfterStop(options.get(GlideConstantUtils.Companion.getCLEAR_AFTER_STOP()));
            return new SimpleResource<>(drawable);
        }
    }
}
