/*
 * The drawn matrix is always the base matrix followed by the supp matrix. updateBaseMatrix
 * rebuilds the base placement whenever the drawable, size or scale type changes, and it resets the
 * supp matrix. The drag/scale detector and the tap detector only ever post onto the supp matrix.
 * Every change goes through applyMatrix, where checkBounds pulls the photo back on screen and
 * records scrollEdge, which onDrag reads to hand a drag to the parent. Flings run as a runnable
 * posted once per frame and driven by an OverScroller.
 */
package com.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.uk.co.senab.photoview.gesture.GestureDetector;
import com.uk.co.senab.photoview.gesture.GestureDetectorFactory;
import com.uk.co.senab.photoview.gesture.OnGestureListener;
import com.uk.co.senab.photoview.logging.LoggerProvider;

/**
 * An ImageView that zooms: pinch to scale between 1x and MAX_SCALE, double tap to step through
 * MID_SCALE, MAX_SCALE and back to 1x, drag or fling to move a zoomed photo, and a single tap
 * reported to the OnViewTapListener. The scale type set by the caller places the photo at 1x;
 * zoom and pan live in a second matrix applied on top of that placement.
 */
public class PhotoView extends ImageView implements OnGestureListener {
	private static final String LOG_TAG = "PhotoView";
	/**
	 * Zoom levels are relative to the scale type's placement. onScale clamps to the MIN to MAX
	 * range, and a double tap cycles through all three.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;

	// Which horizontal edges of the photo touch the view's edges after the last move.
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	// Not final: ImageView's constructor may call the overrides below before these are set.
	private Matrix baseMatrix;
	/**
	 * Every scale posted here is uniform, so its x scale alone is the zoom that getScale reports.
	 */
	private Matrix suppMatrix;
	/**
	 * Scratch matrix reused by getDrawMatrix and overwritten on every call, so callers must not
	 * keep it.
	 */
	private Matrix drawMatrix;
	private RectF displayRect;
	private float[] matrixValues;

	/**
	 * The scale type the caller asked for; the view itself always draws in MATRIX mode.
	 */
	private ScaleType scaleType;
	/**
	 * Until checkBounds first runs (no drawable or no size yet), this initial value lets any drag
	 * go to the parent.
	 */
	private int scrollEdge = EDGE_BOTH;
	private GestureDetector dragScaleDetector;
	private android.view.GestureDetector tapDetector;
	private OverScroller scroller;
	/**
	 * Scroller position at the previous frame; each frame translates by the difference to the new
	 * position.
	 */
	private int flingX;
	private int flingY;
	private PhotoViewListeners.OnViewTapListener viewTapListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseMatrix = new Matrix();
		suppMatrix = new Matrix();
		drawMatrix = new Matrix();
		displayRect = new RectF();
		matrixValues = new float[9];
		// No initializer resets this field after super(), so a type set through setScaleType
		// during the super constructor is kept; otherwise FIT_CENTER is used.
		if (scaleType == null) {
			scaleType = ScaleType.FIT_CENTER;
		}
		// Calls super directly because the override ignores MATRIX, and setImageMatrix only takes
		// effect in MATRIX mode.
		super.setScaleType(ScaleType.MATRIX);

		scroller = new OverScroller(context);
		dragScaleDetector = GestureDetectorFactory.create(context, this);
		tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Cycle example: 1x goes to 1.75x, 2x goes to 3x, and 3x goes back to 1x, each
				// about the tap point; checkBounds then recentres if needed.
				float scale = getScale();
				if (scale < MID_SCALE) {
					zoomTo(MID_SCALE, e.getX(), e.getY());
				} else if (scale < MAX_SCALE) {
					zoomTo(MAX_SCALE, e.getX(), e.getY());
				} else {
					zoomTo(MIN_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
		// The fields exist now, so the placement the super constructor could not build is computed
		// here.
		updateBaseMatrix();
	}

	public void setOnViewTapListener(PhotoViewListeners.OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/**
	 * MATRIX is kept for the view's own use and ignored here; any other type re-places the photo
	 * at 1x.
	 */
	@Override
	public void setScaleType(ScaleType type) {
		if (type != null && type != ScaleType.MATRIX) {
			scaleType = type;
			updateBaseMatrix();
		}
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new drawable drops any zoom and pan.
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size re-places the photo and drops any zoom and pan.
		updateBaseMatrix();
	}

	/**
	 * The current zoom, 1 when the photo is as its scale type places it.
	 */
	public float getScale() {
		// Reads only the supp matrix, so the base placement's own scaling is excluded; after a
		// double tap from 1x this returns 1.75.
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Keep the touch from the parent (a ViewPager) until onDrag finds the photo at an
			// edge; a running fling stops under the finger.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
		}
		dragScaleDetector.onTouchEvent(ev);
		tapDetector.onTouchEvent(ev);
		// Always consumes the event, so the following moves and the up reach both detectors.
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// While a pinch is in progress, drags are ignored so that only onScale changes the matrix.
		if (dragScaleDetector.isScaling()) {
			return;
		}
		suppMatrix.postTranslate(dx, dy);
		// checkBounds takes back any part of the move that would open a gap, so dragging past an
		// edge shows no movement.
		applyMatrix();

		// At an edge, a further drag that way belongs to the parent, so a pager turns the page.
		ViewParent parent = getParent();
		// Example: with the photo's left edge flush (EDGE_LEFT), a finger moving right by 5px
		// gives the touch back, while moving left keeps it. Moves under 1px never release the
		// touch.
		if (parent != null && (scrollEdge == EDGE_BOTH
				|| (scrollEdge == EDGE_LEFT && dx >= 1f)
				|| (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		LoggerProvider.getLogger().debug(LOG_TAG, "onFling. sX: " + startX + " sY: " + startY + " Vx: " + velocityX + " Vy: " + velocityY);
		// getDisplayRect needs a drawable.
		if (getDrawable() == null) {
			return;
		}
		// Scroll positions are the photo's offset past the view's top-left corner. The detector
		// hands over negated velocities, which move these positions the way the finger threw.
		RectF rect = getDisplayRect(getDrawMatrix());
		int startScrollX = Math.round(-rect.left);
		int startScrollY = Math.round(-rect.top);
		// An axis where the photo fits gets min equal to max, so it cannot move. Example: photo
		// 2000 wide, view 1000 wide, left edge at -300 gives a start of 300 and a range of 0 to
		// 1000.
		int minX = startScrollX, maxX = startScrollX, minY = startScrollY, maxY = startScrollY;
		if (rect.width() > getWidth()) {
			minX = 0;
			maxX = Math.round(rect.width() - getWidth());
		}
		if (rect.height() > getHeight()) {
			minY = 0;
			maxY = Math.round(rect.height() - getHeight());
		}
		// Neither side is larger than the view, so no fling starts.
		if (minX == maxX && minY == maxY) {
			return;
		}
		flingX = startScrollX;
		flingY = startScrollY;
		scroller.fling(startScrollX, startScrollY, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
		// Starts the per-frame loop on the next animation frame.
		postOnAnimation(flingRunnable);
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops when the fling ends or a new touch has force-finished it; computeScrollOffset
			// also advances the scroller to this frame.
			if (scroller.isFinished() || !scroller.computeScrollOffset()) {
				return;
			}
			int newX = scroller.getCurrX();
			int newY = scroller.getCurrY();
			// The scroll position grows as the photo moves left, so the matrix moves by old minus
			// new: going from 300 to 340 shifts the photo 40px left.
			suppMatrix.postTranslate(flingX - newX, flingY - newY);
			applyMatrix();
			flingX = newX;
			flingY = newY;
			// Reposts itself each frame until the check above ends it.
			postOnAnimation(this);
		}
	};

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// The step is trimmed so the zoom stays between MIN_SCALE and MAX_SCALE.
		float scale = getScale();
		// Example: at 2.5x a factor of 1.5 asks for 3.75, which is clamped to 3, so the posted
		// step is 1.2.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		float step = target / scale;
		suppMatrix.postScale(step, step, focusX, focusY);
		applyMatrix();
	}

	private void zoomTo(float target, float focusX, float focusY) {
		// Jumps at once without animation. Example: from 3x to 1x it posts a step of 1/3 about the
		// tap point.
		float step = target / getScale();
		suppMatrix.postScale(step, step, focusX, focusY);
		applyMatrix();
	}

	/**
	 * Places the drawable in the view as the scale type says, and drops any zoom and pan.
	 */
	private void updateBaseMatrix() {
		// Null only while the super constructor runs, before the matrices are created.
		if (suppMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		// The area inside the padding that the photo is placed in.
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Both matrices are reset before the checks below, so a missing drawable or zero size
		// leaves no zoom behind.
		baseMatrix.reset();
		suppMatrix.reset();
		if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float drawableWidth = d.getIntrinsicWidth();
		float drawableHeight = d.getIntrinsicHeight();
		float widthScale = viewWidth / drawableWidth;
		float heightScale = viewHeight / drawableHeight;

		if (scaleType == ScaleType.CENTER) {
			// CENTER keeps the native size: a 200x100 drawable in a 1000x500 area is shifted by
			// (400, 200).
			baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
		} else if (scaleType == ScaleType.CENTER_CROP || scaleType == ScaleType.CENTER_INSIDE) {
			// Example, a 1000x500 area with a 500x500 drawable: widthScale is 2 and heightScale is
			// 1. CENTER_CROP takes 2 and shifts y by -250; CENTER_INSIDE takes 1 and shifts x by
			// 250. CENTER_INSIDE never enlarges.
			float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(widthScale, heightScale)
					: Math.min(1.0f, Math.min(widthScale, heightScale));
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
		} else {
			// FIT_CENTER and any type not named below map to CENTER; MATRIX is never stored, so it
			// cannot reach here.
			Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
			if (scaleType == ScaleType.FIT_START) {
				fit = Matrix.ScaleToFit.START;
			} else if (scaleType == ScaleType.FIT_END) {
				fit = Matrix.ScaleToFit.END;
			} else if (scaleType == ScaleType.FIT_XY) {
				fit = Matrix.ScaleToFit.FILL;
			}
			baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
					new RectF(0, 0, viewWidth, viewHeight), fit);
		}
		// Applies the new placement so it shows at once.
		applyMatrix();
	}

	private void applyMatrix() {
		// The supp matrix is corrected first, so the matrix set here already keeps the photo on
		// screen. With no drawable or no size, nothing is set.
		if (checkBounds()) {
			setImageMatrix(getDrawMatrix());
		}
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// Base first and supp after, so zoom and pan work in view pixels about points of the view.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = getDrawable();
		// The caller must have checked for a drawable; the returned rect is shared and overwritten
		// by the next call.
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(displayRect);
		return displayRect;
	}

	/**
	 * Keeps the photo on screen: a side smaller than the view is centred, a larger one may not
	 * leave a gap at either end. Also notes which horizontal edges are reached.
	 */
	private boolean checkBounds() {
		Drawable d = getDrawable();
		if (d == null || getWidth() <= 0 || getHeight() <= 0) {
			return false;
		}
		RectF rect = getDisplayRect(getDrawMatrix());
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float deltaX = 0;
		float deltaY = 0;

		// Example: view 1000 tall and photo 600 tall at top 100 gives deltaY = 200 - 100 = 100, so
		// the top lands at 200. A taller photo with its top at 50 moves up 50.
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			scrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			deltaX = -rect.left;
			scrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			scrollEdge = EDGE_NONE;
		}

		// The correction goes into the supp matrix so it persists across later gestures.
		suppMatrix.postTranslate(deltaX, deltaY);
		return true;
	}
}
