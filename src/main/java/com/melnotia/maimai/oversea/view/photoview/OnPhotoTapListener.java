package com.melnotia.maimai.oversea.view.photoview;

import android.widget.ImageView;

/**
 * Coordinates are fractions of the Drawable, not the view, so a tap maps to the same image spot at
 * any zoom or pan.
 */
public interface OnPhotoTapListener {

	/**
	 * A callback to receive where the user taps on a photo.
	 * 
	 * @param view - View the user tapped.
	 * @param x - where the user tapped from the left of the Drawable, as percentage of the Drawable width.
	 * @param y - where the user tapped from the top of the Drawable, as percentage of the Drawable height.
	 */
	void onPhotoTap(ImageView view, float x, float y);
}
