package com.melnotia.maimai.oversea.view.photoview;

import android.widget.ImageView;

/**
 * Callback when the user tapped outside the photo
 */
public interface OnOutsidePhotoTapListener {

	/**
	 * The outside of the photo has been tapped
	 * 
	 * @param imageView The ImageView that was tapped
	 */
	void onOutsidePhotoTap(ImageView imageView);
}
