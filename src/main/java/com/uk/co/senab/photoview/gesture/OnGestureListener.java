/*
 * PhotoView implements this and passes itself to GestureDetectorFactory.create. scaleFactor is
 * relative to the current zoom, which PhotoView multiplies it into.
 */
package com.uk.co.senab.photoview.gesture;

/**
 * What a GestureDetector reports: drags in pixels since the last report, flings from the up
 * position with velocities in pixels per second, and scale steps about a focus point.
 */
public interface OnGestureListener {

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
