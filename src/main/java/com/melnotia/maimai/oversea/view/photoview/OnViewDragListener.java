package com.melnotia.maimai.oversea.view.photoview;

/**
 * Public drag callback, for listeners outside the package that cannot implement OnGestureListener.
 */
public interface OnViewDragListener {

	/**
	 * Callback for when the Photo is dragged.
	 *
	 * @param dx The change of the coordinates in the x-direction
	 * @param dy The change of the coordinates in the y-direction
	 */
	void onDrag(float dx, float dy);
}
