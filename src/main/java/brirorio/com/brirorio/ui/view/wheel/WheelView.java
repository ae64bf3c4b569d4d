/*
 * Draws adapter item views in a vertical column around a fixed middle band and moves them by a
 * pixel offset. Drags go straight to doScroll; flings and taps run the Scroller, and scrollFrame
 * feeds its progress to doScroll each frame, then calls settle so the wheel stops on a whole item.
 * doScroll alone turns movement into currentItem changes, one per full itemHeight, clamped to the
 * first and last items.
 */
package brirorio.com.brirorio.ui.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import brirorio.com.brirorio.ui.view.wheel.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of the items a WheelViewAdapter gives. The current item sits in the middle band;
 * a drag or a fling moves the items, a tap on an item brings it to the middle, and the wheel then
 * settles on the nearest item. Every change of the current item is told to the changing listeners.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem = 0;
	// How far, in pixels, the current item is moved from the middle; positive is downwards.
	// It stays between -itemHeight and itemHeight.
	private int scrollingOffset = 0;
	/**
	 * Height of item 0, set in onMeasure and used for every row; while it is 0, scrolling,
	 * tapping, settling and drawing do nothing.
	 */
	private int itemHeight = 0;

	// Item views by index, measured to the wheel's width. They are drawn by hand, never attached;
	// itemsParent only lends them its layout params.
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final LinearLayout itemsParent;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Scroller Y at the previous frame; startMove and onFling reset it to 0 because both start the
	 * scroller at 0, so each frame applies only the new distance.
	 */
	private int lastScrollY;
	/**
	 * Sub-pixel drag not yet applied, so slow drags are not lost to int truncation: three events
	 * of distanceY -0.4 build 0.4, 0.8 and 1.2, and only the third moves 1 pixel, keeping about
	 * 0.2.
	 */
	private float dragRemainder;

	private final Paint bandPaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemViews.clear();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			dragRemainder = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the last position less the new one, so the items move by its negative.
			dragRemainder -= distanceY;
			// The cast truncates toward zero, so what stays in dragRemainder has the drag's sign
			// and is under one pixel.
			int delta = (int) dragRemainder;
			dragRemainder -= delta;
			doScroll(delta);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// Bounds of half the int range leave the fling effectively unbounded; the wheel's ends
			// are kept by doScroll, which force-finishes the scroller there.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			removeCallbacks(scrollFrame);
			postOnAnimation(scrollFrame);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (itemHeight > 0) {
				// Rows of the tap from the middle, rounded: height 500, itemHeight 50 and y 340
				// give round(1.8) = 2, and the move of -100 less the current offset ends at
				// currentItem + 2 with offset 0, unless an end stops it first.
				int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
				if (rows != 0) {
					startMove(-rows * itemHeight - scrollingOffset);
				}
			}
			return true;
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsParent = new LinearLayout(context);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		bandPaint.setColor(0xFFCCCCCC);
		bandPaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemViews.clear();
		scroller.forceFinished(true);
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		// Listeners are called in the order added; adding one twice calls it twice.
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Puts the item at once in the middle. An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, index);
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Moves the items by delta pixels: whole items passed change the current item, the rest stays
	 * as offset. The wheel stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (itemHeight == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Java division truncates toward zero, so each whole itemHeight of offset is one step:
		// itemHeight 50, currentItem 3, offset 20 and delta 45 give 65, pos 2 and offset 15; an
		// offset of -65 gives pos 4 and offset -15.
		int pos = currentItem - scrollingOffset / itemHeight;
		if (pos < 0) {
			pos = 0;
		} else if (pos > count - 1) {
			pos = count - 1;
		}
		scrollingOffset -= (currentItem - pos) * itemHeight;
		// Nothing lies above the first item or below the last, so the offset is dropped and a
		// fling ends; scrollFrame's settle then finds offset 0 and stops posting.
		if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, pos);
		}
		invalidate();
	}

	private void startMove(int distance) {
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
		removeCallbacks(scrollFrame);
		postOnAnimation(scrollFrame);
	}

	/**
	 * Brings the nearest item to the middle.
	 */
	private void settle() {
		if (scrollingOffset == 0 || itemHeight == 0) {
			return;
		}
		int target = 0;
		// Rounds to the nearest item: itemHeight 50 and offset 30 exceed 25, so the move adds 20
		// and doScroll steps to the previous item; offset 20 moves back by 20, and exactly 25 also
		// goes back.
		if (scrollingOffset > itemHeight / 2) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = -itemHeight;
		}
		startMove(target - scrollingOffset);
	}

	/**
	 * One frame of a fling or a settle: moves by what the scroller went on since the last frame,
	 * and settles on the nearest item when the scroller is done.
	 */
	private final Runnable scrollFrame = new Runnable() {
		@Override
		public void run() {
			// False when the scroller was already stopped, as by onDown; the chain then ends and
			// the touch's ACTION_UP does the settling.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				if (delta != 0) {
					doScroll(delta);
				}
				if (scroller.isFinished()) {
					settle();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// gestureDetector runs first, so a fling has already started the scroller; only a release
		// without a fling settles here, otherwise scrollFrame settles when the fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
		itemHeight = 0;
		if (getItemsCount() > 0) {
			View first = viewAdapter.getItemView(0, null, itemsParent);
			if (first != null) {
				measureItem(first, width);
				itemHeight = first.getMeasuredHeight();
				if (width == 0) {
					width = first.getMeasuredWidth();
				}
			}
		}
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemViews.clear();
	}

	private void measureItem(View view, int width) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Once itemHeight is known each view is laid out that high, so every row fills one slot;
		// onMeasure zeroes it first so item 0 keeps its own height.
		view.layout(0, 0, view.getMeasuredWidth(), itemHeight > 0 ? itemHeight : view.getMeasuredHeight());
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItemView(index, null, itemsParent);
			if (view != null) {
				measureItem(view, getWidth());
				itemViews.put(index, view);
			}
		}
		return view;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		int bandTop = (getHeight() - itemHeight) / 2;
		// Five visible items give rows currentItem - 3 to currentItem + 3, so rows sliding in at
		// the edges are drawn too.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View view = getItemView(i);
			if (view != null) {
				canvas.save();
				// Row top is bandTop plus rows from current times itemHeight plus offset: bandTop
				// 80, itemHeight 40, the next row and offset -10 give 110.
				canvas.translate(0, bandTop + (i - currentItem) * itemHeight + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, bandTop, getWidth(), bandTop, bandPaint);
		canvas.drawLine(0, bandTop + itemHeight, getWidth(), bandTop + itemHeight, bandPaint);
	}
}
