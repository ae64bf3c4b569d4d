/*
 * Keeps one boolean state and draws it as the knob's position and the track's colour. onTouchEvent
 * tells a tap from a drag by the touch slop: a tap goes through performClick, which flips the
 * state, and a drag moves dragOffset and ends in changeState with the half the knob is in. onDraw
 * reads dragOffset while dragging and the state otherwise.
 */
package brirorio.com.brirorio.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch: a rounded track with a round knob, green when on and grey when off. A tap
 * flips it; a drag moves the knob, and on release the half the knob is in decides the state. A
 * change made by the user is reported to the SlideListener; setState only sets the state.
 */
public class SlideSwitchView extends View {

    public interface SlideListener {
        void onSwitchOn();

        void onSwitchOff();
    }

    private static final int COLOR_ON = 0xFF22AD38;
    private static final int COLOR_OFF = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Pixels a finger must move from the down point before the touch counts as a drag.
     */
    private final int touchSlop;
    private boolean on;
    private SlideListener listener;

    // while dragging, the knob's distance from the left end
    private boolean dragging;
    private float dragOffset;
    private float downX;

    public SlideSwitchView(Context context) {
        this(context, null);
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setState(boolean on) {
        this.on = on;
        dragging = false;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Accessibility click actions call performClick too, so they flip the switch like a tap.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        changeState(!on);
        return true;
    }

    private void changeState(boolean newState) {
        dragging = false;
        // A drag released on the side the switch already holds only redraws; the listener hears
        // real changes alone.
        boolean changed = newState != on;
        on = newState;
        invalidate();
        if (changed && listener != null) {
            if (on) {
                listener.onSwitchOn();
            } else {
                listener.onSwitchOff();
            }
        }
    }

    // the knob is as wide as the view is high
    private float maxOffset() {
        // At 52dp by 30dp and density 2 the view is 104 by 60 pixels, so the knob's left edge runs
        // from 0 to 44.
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the touch stays a drag until release, even if the finger
                // comes back.
                if (dragging || Math.abs(x - downX) > touchSlop) {
                    if (!dragging && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    dragging = true;
                    float start = on ? maxOffset() : 0;
                    // Resting place plus finger travel, clamped to the track: on, with maxOffset
                    // 44 and a move of -30, gives 14, and releasing there turns it off since 14 is
                    // not above 22.
                    dragOffset = Math.min(maxOffset(), Math.max(0, start + x - downX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    changeState(dragOffset > maxOffset() / 2);
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag changes nothing; the knob goes back to the state's place.
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        float offset = dragging ? dragOffset : (on ? maxOffset() : 0);
        // Same rule as on release, so the colour shows the state the drag would leave.
        boolean lit = dragging ? dragOffset > maxOffset() / 2 : on;

        paint.setColor(lit ? COLOR_ON : COLOR_OFF);
        track.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(track, radius, radius, paint);

        paint.setColor(Color.WHITE);
        // The knob is shrunk by 2dp to leave a ring of track colour around it.
        canvas.drawCircle(offset + radius, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
