/*
 * PhotoView gets one from GestureDetectorFactory, feeds it every touch event, and checks isScaling
 * to ignore drags during a pinch.
 */
package com.uk.co.senab.photoview.gesture;

import android.view.MotionEvent;

/**
 * Turns touch events into drag, fling and scale reports for its OnGestureListener.
 */
public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	boolean isDragging();

	void setOnGestureListener(OnGestureListener listener);
}
