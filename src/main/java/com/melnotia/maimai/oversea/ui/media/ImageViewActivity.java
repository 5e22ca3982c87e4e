package com.melnotia.maimai.oversea.ui.media;

import android.os.Bundle;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.oversea.view.photoview.PhotoView;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/** A chat or profile photo (extra "imgUrl") on its own, to zoom; a tap closes it. */
public class ImageViewActivity extends BaseActivity {
    public static final String KEY_URL = "imgUrl";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoView photo = findViewById(R.id.image_view_photo);
        photo.setOnViewTapListener((view, x, y) -> finish());
        ImageLoader2.load(this, photo, getIntent().getStringExtra(KEY_URL));
    }
}
