/*
 * Hands Html an empty LevelListDrawable for each image tag straight away, then fills it in when
 * Glide delivers the image. Html.fromHtml has already placed the holder in the text, so setting
 * the text again makes the TextView measure and draw the filled holder.
 */
package com.melnotia.maimai.view.html;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads the images of an html text with Glide; each shows at its own size once loaded, and the
 * text view is laid out again then.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable holder = new LevelListDrawable();
        // Glide.with(textView) ties the load to the view's lifecycle.
        Glide.with(textView).load(source).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The holder starts with empty bounds, so it takes no space until it is given the
                // image's intrinsic size here.
                resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                // Level 1 is the holder's only level, and setLevel(1) switches the holder to the
                // loaded image.
                holder.addLevel(1, 1, resource);
                holder.setBounds(resource.getBounds());
                holder.setLevel(1);
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return holder;
    }
}
