/*
 * Single-pointer drag and fling detector fed with raw touch events. A drag begins once the finger
 * moves at least the system touch slop from the down point. After that, each move reports its
 * delta to the listener and is recorded for velocity. On release after a drag, a fling is reported
 * if either velocity axis reaches the system minimum fling velocity. This class never reports
 * scaling.
 */
package com.uk.co.senab.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.uk.co.senab.photoview.logging.LoggerProvider;

public class BasicGestureDetector implements GestureDetector {
	/**
	 * Set to true by the first move that passes the slop, and reset on the next ACTION_DOWN.
	 */
	private boolean dragging;
	protected OnGestureListener listener;
	private VelocityTracker velocityTracker;
	final float minFlingVelocity;
	final float touchSlop;
	/**
	 * Last reported drag point, from which drag deltas are measured.
	 */
	float lastX;
	float lastY;

	@Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

	public BasicGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

    /**
     * These methods can be overridden in subclasses. onTouchEvent reads coordinates only through
     * these two methods.
     */
    float getEventX(MotionEvent event) {
        return event.getX();
    }
	
    float getEventY(MotionEvent event) {
        return event.getY();
    }	

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new tracker is obtained for each gesture and recycled on UP or CANCEL.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                } else {
                    LoggerProvider.getLogger().info("CupcakeGestureDetector", "Velocity tracker is null");
                }							

                lastX = getEventX(event);
                lastY = getEventY(event);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = getEventX(event);
                final float y = getEventY(event);
                final float dx = x - lastX;
                final float dy = y - lastY;

                // Until dragging starts, lastX and lastY stay at the down point, so dx and dy are
                // the total offset. With a slop of 8, a move of (6, 6) gives about 8.49, which
                // starts the drag.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    // The listener must be set before events arrive. The first delta includes the
                    // whole distance travelled to pass the slop.
                    listener.onDrag(dx, dy);
                    // Moving the reference point forward makes later deltas incremental.
                    lastX = x;
                    lastY = y;

                    // Apart from the down and up events, only moves made during a drag reach the
                    // tracker.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }	                    
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;					
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (null != velocityTracker) {
                        // The release point becomes lastX and lastY and is passed to onFling as
                        // its start coordinates.
                        lastX = getEventX(event);
                        lastY = getEventY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        // Passing 1000 gives velocities in pixels per second, the same unit as
                        // minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        // The faster axis decides. With a minimum of 50, velocities (30, -60)
                        // fling because |-60| reaches it.
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity reaches minFlingVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are negated before reaching the listener, so a rightward
                            // swipe at 1500 arrives as -1500.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;					
                }
                break;
        }

        // Always consumes the event, whatever its action.
        return true;
    }
}
