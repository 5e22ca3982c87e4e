/*
 * Loads images into ImageViews off the UI thread and leaves the actual decoding to subclasses:
 * processBitmap for scaled images and processDrawable for full-size ones. doLoad puts an
 * AsyncDrawable on the view that shows the loading bitmap and weakly holds the BitmapWorkerTask,
 * so a later load into the same view can find the stale task and cancel it. Tasks run on
 * AsyncTask's thread pool and wait on a shared lock while paused. A task delivers its drawable
 * only if the view still points back to it. Results are shown with an optional fade and reported
 * to an OnImageLoadedListener.
 */
package com.melnotia.maimai.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import com.melnotia.log.Logger;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public abstract class LocalImageWorker {

    /**
     * Size-mode sentinel that selects processDrawable; doLoad otherwise passes 0, which selects
     * processBitmap with the requested width and height.
     */
    private static final int FULL_SIZE = 1024;

    private static final String TAG = "ImageWorker";
    private static final int FADE_DURATION = 200;

    protected Resources resources;
    /**
     * Shown inside the AsyncDrawable while a task runs, and set as the view's background when
     * fading in.
     */
    private Bitmap loadingBitmap;

    /**
     * Monitor shared by every task of this worker: tasks wait on it while paused, and
     * setPaused(false) or a cancellation notifies it.
     */
    private final Object lock = new Object();
    protected boolean paused = false;

    private boolean fadeIn = true;
    /**
     * When true, a task skips decoding, and any result it produces is discarded.
     */
    private boolean exitTasksEarly = false;

    protected LocalImageWorker(Context context) {
        resources = context.getResources();
    }

    /**
     * Releases only RecyclingBitmapDrawable and GifDrawable contents; any other drawable and a
     * null view are left alone. The GIF is stopped and rewound before it is recycled, and the view
     * is cleared so it stops drawing the freed image.
     */
    public static void recycle(ImageView imageView) {
        if(imageView != null) {
            Drawable imageDrawable = imageView.getDrawable();
            if(imageDrawable instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) imageDrawable).recycle();
                imageView.setImageDrawable(null);
            } else if(imageDrawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) imageDrawable;
                gifDrawable.stop();
                gifDrawable.seekTo(0);
                gifDrawable.recycle();
                imageView.setImageDrawable(null);
            }
        }
    }

    public static void cancelWork(ImageView imageView){
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null){
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Returns true when a new load should start: either no task is attached, or the attached task
     * held different or null data and has now been cancelled. Returns false if the attached task
     * already loads equal data. For example, a view loading "a.png" that is asked for "a.png"
     * again returns false; asked for "b.png", it cancels the first task and returns true.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView){
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null){
            final Object bitmapData =  bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data)){
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the task through the AsyncDrawable set by doLoad; this yields null once the result has
     * replaced that drawable or the task has been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    private void doLoad(Object data, int mode, ImageView imageView, int reqWidth, int reqHeight,
                        OnImageLoadedListener listener) {
        // With null data nothing starts, and the view keeps its current drawable.
        if (data == null) {
            return;
        }

        if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(data, mode, imageView, reqWidth, reqHeight, listener);
            // This placeholder links the view to its task; cancelPotentialWork and
            // getAttachedImageView rely on that link.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            // THREAD_POOL_EXECUTOR lets several images decode in parallel instead of on
            // AsyncTask's serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight) {
        doLoad(data, 0, imageView, reqWidth, reqHeight, null);
    }

    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight,
                          OnImageLoadedListener listener) {
        doLoad(data, 0, imageView, reqWidth, reqHeight, listener);
    }

    public void loadFullImage(Object data, ImageView imageView) {
        // Width and height are unused in full-size mode, so zeros are passed.
        doLoad(data, FULL_SIZE, imageView, 0, 0, null);
    }

    public void loadFullImage(Object data, ImageView imageView, OnImageLoadedListener listener) {
        doLoad(data, FULL_SIZE, imageView, 0, 0, listener);
    }

    public void setLoadingBitmap(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    public void setLoadingResource(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * Also unpauses, so waiting tasks wake up, see the flag and skip their work.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPaused(false);
    }

    /**
     * Fades from transparent to the new drawable over FADE_DURATION ms, with the loading bitmap
     * set as the background so it stays visible beneath the fade.
     */
    private void setImageDrawableWithFade(ImageView imageView, Drawable drawable) {
        if (fadeIn) {
            final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(imageView.getResources().getColor(android.R.color.transparent)), drawable });
            imageView.setBackgroundDrawable(new BitmapDrawable(resources, loadingBitmap));
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(FADE_DURATION);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Only unpausing notifies waiters; pausing just sets the flag, which tasks check before they
     * decode, so a decode already in progress is not stopped.
     */
    public void setPaused(boolean pause) {
        synchronized (lock) {
            paused = pause;
            if (!paused) {
                lock.notifyAll();
            }
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Drawable> {

        /**
         * Compared against new requests in cancelPotentialWork to skip duplicate loads.
         */
        private Object data;
        /**
         * Weak, so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final OnImageLoadedListener listener;
        private int sizeMode;

        private int reqWidth;
        private int reqHeight;

        /**
         * Leaves sizeMode, reqWidth and reqHeight at 0, so such a task takes the processBitmap
         * path with a width and height of 0.
         */
        public BitmapWorkerTask(Object data, ImageView imageView) {
            this.data = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            listener = null;
        }

        public BitmapWorkerTask(Object data, int sizeMode, ImageView imageView, int reqWidth,
                                int reqHeight, OnImageLoadedListener listener) {
            this.data = data;
            this.sizeMode = sizeMode;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.listener = listener;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable drawable = null;
            try{
                synchronized (lock) {
                    // cancel(true) interrupts this wait, and the loop then sees isCancelled() and
                    // exits; otherwise it re-checks paused after each wake-up.
                    while (paused && !isCancelled()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // Skips decoding if the task was cancelled, the view now belongs to another task,
                // or tasks are exiting early; the result then stays null.
                if (!isCancelled() && getAttachedImageView() != null
                        && !exitTasksEarly) {
                    if (sizeMode == FULL_SIZE) {
                        //获取全尺寸图
                        drawable = processDrawable(data);
                    } else {
                        //获取指定宽度高度的缩放图
                        Bitmap bitmap = processBitmap(data,
                                reqWidth, reqHeight);
                        if (bitmap != null) {
                            // Wrapped so that recycle() can later release the bitmap.
                            drawable = new RecyclingBitmapDrawable(
                                    resources, bitmap);
                        }
                    }
                }
            }catch (Throwable t) {
                // Any Throwable, including errors such as running out of memory, is logged and
                // turned into a null result instead of escaping the worker thread.
                Logger.e("BitmapWorkerTask", "BitmapWorkerTask fail", t);
                return null;
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A result that arrives after cancellation or an early-exit request is dropped, so the
            // listener gets false.
            if (isCancelled() || exitTasksEarly) {
                drawable = null;
            }
            ImageView imageView = getAttachedImageView();
            boolean success = false;
            if (drawable != null && imageView != null) {
                success = true;
                // A GIF shown in a GifImageView is set directly, without the fade transition.
                if(imageView instanceof GifImageView && drawable instanceof GifDrawable){
                    imageView.setImageDrawable(drawable);
                }else {
                    setImageDrawableWithFade(imageView, drawable);
                }
            }

            // Called whenever onPostExecute runs, with false when the drawable was null or the
            // view no longer belongs to this task.
            if (listener != null) {
                listener.onImageLoaded(success);
            }
        }

        @Override
        protected void onCancelled(Drawable drawable) {
            super.onCancelled(drawable);
            // Wakes every task waiting on the lock; each then re-checks paused and its own
            // cancellation.
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Returns the view only while it is alive and its drawable still points to this task; a
         * view reused for other data yields null.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder does not keep a finished task alive.
         */
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }

    /**
     * Called on a worker thread for scaled loads; returning null shows nothing and reports
     * failure.
     */
    protected abstract Bitmap processBitmap(Object data, int maxWidth,
                                            int requiredHeight);

    /**
     * Called on a worker thread for full-size loads; a GifDrawable returned here skips the fade
     * when the view is a GifImageView.
     */
    protected abstract Drawable processDrawable(Object data);

    /**
     * success is true only when a drawable was set on a view still bound to the task.
     */
    public interface OnImageLoadedListener{
        void onImageLoaded(boolean success);
    }
}
