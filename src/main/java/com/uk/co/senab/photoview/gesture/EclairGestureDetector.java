/*
 * Chooses which pointer the basic detector reads. onTouchEvent updates the tracked pointer id on
 * down, up, cancel and pointer-up, then resolves that id to an index for the current event before
 * the superclass handles it. getEventX and getEventY read at that index.
 */
package com.uk.co.senab.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

/**
 * Follows one pointer of several: the first finger down is tracked, and when it lifts while
 * another stays, the drag goes on from the remaining finger without a jump.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class EclairGestureDetector extends BasicGestureDetector {

	private static final int INVALID_POINTER_ID = -1;
	private int activePointerId = INVALID_POINTER_ID;
	private int activePointerIndex = 0;

	public EclairGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getEventX(MotionEvent ev) {
		try {
			// If the index is out of range for this event, falls back to the first pointer's
			// position.
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getEventY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = ev.getPointerId(0);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				activePointerId = INVALID_POINTER_ID;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The tracked finger lifted: carry on with another one, from where it is now.
				final int pointerIndex = ev.getActionIndex();
				if (ev.getPointerId(pointerIndex) == activePointerId) {
					// Picks the other of the first two pointers: index 1 if the lifted one was 0,
					// otherwise 0.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = ev.getPointerId(newPointerIndex);
					lastX = ev.getX(newPointerIndex);
					lastY = ev.getY(newPointerIndex);
				}
				break;
		}

		// Pointer indices change from event to event, so this is looked up afresh each time. With
		// no tracked pointer, pointer id 0 is used; an id absent from this event gives -1, which
		// is reset to 0.
		activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
		if (activePointerIndex < 0) {
			activePointerIndex = 0;
		}
		return super.onTouchEvent(ev);
	}
}
