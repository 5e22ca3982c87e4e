package com.melnotia.maimai.ui.glide;

/** ImageLoader2 under the name part of the screens use. */
public class ImageLoader extends ImageLoader2 {
}
