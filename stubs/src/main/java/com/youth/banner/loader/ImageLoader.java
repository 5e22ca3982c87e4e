// Stand-in for banner 1.4's ImageLoader (com.youth.banner): pages are plain ImageViews unless a subclass makes others.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
