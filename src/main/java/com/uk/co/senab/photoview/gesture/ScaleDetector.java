/*
 * Adds pinch zoom to the inherited drag and fling handling. Each event goes to a platform
 * ScaleGestureDetector before the parent sees it, and every finite scale factor is forwarded to
 * the listener together with its focus point.
 */
package com.uk.co.senab.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
public class ScaleDetector extends EclairGestureDetector {

	protected final ScaleGestureDetector scaleDetector;
	
	public ScaleDetector(Context context) {
		super(context);

        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                boolean handled = true;
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is not forwarded, and returning false tells the
                // platform detector the event was not handled, so it keeps accumulating movement.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    handled = false;
                } else {
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }    	

                return handled;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets every pinch gesture start.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // NO-OP
            }
        };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);		
	}
	
	@Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
	    // The scale detector sees the event first, and its result is ignored; the parent's drag
	    // handling decides the return value.
	    scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

}
