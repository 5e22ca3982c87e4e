/*
 * Turns a zip of images into a looping frame animation that Glide can deliver. Module appends
 * Decoder as the way to turn an InputStream into an AnimationResource. Decoder reads each file
 * entry, keeps the entries that decode as pictures, orders them by entry name and adds each one as
 * a FRAME_MS frame of an AnimationDrawable.
 */
package com.melnotia.maimai.ui.glide.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.module.GlideModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A frame animation loaded through Glide from a zip of images: the images, in the order of their names, become the
 * looping animationDrawable's frames. Glide learns to decode it from the module named in the manifest.
 */
public class AnimationResource {
    /**
     * Each frame shows for 50 ms; e.g. ten frames make one half-second loop.
     */
    static final int FRAME_MS = 50;

    private final AnimationDrawable animationDrawable;

    AnimationResource(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    static class Decoder implements ResourceDecoder<InputStream, AnimationResource> {
        private final Context context;

        Decoder(Context context) {
            this.context = context;
        }

        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            return true;
        }

        @Override
        public Resource<AnimationResource> decode(@NonNull InputStream source, int width, int height,
                                                  @NonNull Options options) throws IOException {
            // A TreeMap keeps frames sorted by name in plain String order, so "10.png" comes
            // before "2.png". Names need zero padding, such as "02.png", to play in number order.
            // A repeated name keeps the last bitmap.
            Map<String, Bitmap> frames = new TreeMap<>();
            ZipInputStream zip = new ZipInputStream(source);
            // getNextEntry returns null after the last entry, which ends the loop.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // zip.read stops at the end of the current entry, so bytes collects exactly one
                // file.
                for (int n; (n = zip.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                // decodeByteArray returns null for bytes it cannot read as a picture, so non-image
                // files are dropped instead of failing the load.
                Bitmap frame = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                if (frame != null) {
                    frames.put(entry.getName(), frame);
                }
            }
            // A zip with no decodable image fails the load rather than yield an empty animation.
            if (frames.isEmpty()) {
                throw new IOException("no image frames in the zip");
            }
            AnimationDrawable drawable = new AnimationDrawable();
            for (Bitmap frame : frames.values()) {
                // Each bitmap is wrapped with the application context's resources, which set its
                // display density.
                drawable.addFrame(new BitmapDrawable(context.getResources(), frame), FRAME_MS);
            }
            // Not one-shot, so the animation repeats until stopped; nothing here starts it.
            drawable.setOneShot(false);
            return new SimpleResource<>(new AnimationResource(drawable));
        }
    }

    /** Named in the manifest; Glide calls it when it starts. */
    public static class Module implements GlideModule {
        @Override
        public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        }

        @Override
        public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
            // The decoder keeps the application context, not the context Glide passes in.
            registry.append(InputStream.class, AnimationResource.class, new Decoder(context.getApplicationContext()));
        }
    }
}
