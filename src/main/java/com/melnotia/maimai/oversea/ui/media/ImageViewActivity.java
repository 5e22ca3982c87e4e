package com.melnotia.maimai.oversea.ui.media;
public class ImageViewActivity extends android.app.Activity {}
