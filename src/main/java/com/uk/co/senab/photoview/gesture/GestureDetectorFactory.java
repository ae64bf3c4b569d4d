/*
 * Picks a gesture detector by platform version: the basic detector before Eclair,
 * EclairGestureDetector before Froyo, and otherwise the pinch-aware ScaleDetector. It then
 * attaches the listener to the detector it picked.
 */
package com.uk.co.senab.photoview.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {
	public static GestureDetector create(Context context, OnGestureListener listener) {
		GestureDetector detector;
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new BasicGestureDetector(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			detector = new EclairGestureDetector(context);
		} else {
			detector = new ScaleDetector(context);
		}
		detector.setOnGestureListener(listener);
		
		return detector;
	}
}
