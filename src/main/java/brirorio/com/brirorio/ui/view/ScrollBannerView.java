/*
 * A frame layout with a ViewPager over a BasePagerAdapter and a row of dots at bottom centre. bind
 * sets the adapter, item list and tap listener; once the caller fills the list, notifyDataChanged
 * refreshes the adapter, jumps to a page far from the start and rebuilds the dots. A pager
 * position maps to a slide by the modulo of the slide count, for both dots and taps. Auto scroll
 * is a runnable on the main handler that reposts itself each interval; a finger down cancels it
 * and lifting the finger schedules it again.
 */
package brirorio.com.brirorio.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import brirorio.com.brirorio.adapter.banner.BasePagerAdapter;

import java.util.List;

/**
 * 轮播广告：BasePagerAdapter之上的翻页视图，下方一排圆点，每张一个。开启自动轮播时每隔几秒
 * 翻到下一张（手指按下时暂停），点击时告诉监听者点的是哪一张。
 */
public class ScrollBannerView extends FrameLayout {

    /**
     * Milliseconds between automatic page turns, and the pause after the finger lifts.
     */
    private static final long SCROLL_INTERVAL = 4000;
    /**
     * Fill colours for the selected dot and the other dots, passed to GradientDrawable.setColor.
     */
    private static final int DOT_ON = 0xFF22AD38;
    private static final int DOT_OFF = 0xFFCCCCCC;

    public interface OnSlideClickListener {
        /**
         * @param position index of the tapped slide in the bound list
         */
        void onSlideClick(int position);
    }

    private final ViewPager viewPager;
    private final LinearLayout dotLayout;
    private final GestureDetector tapDetector;
    /**
     * Bound to the main looper, so scrollTask always moves the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BasePagerAdapter adapter;
    /**
     * Kept apart from the adapter: the dot count comes from this list's size, while paging and
     * taps use adapter.getSize.
     */
    private List<?> items;
    private OnSlideClickListener slideClickListener;
    /**
     * Off until startAutoScroll, and it gates both scrollTask and the restart after a touch.
     */
    private boolean autoScroll = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // After stopAutoScroll, a run that still reaches this point ends without reposting.
            if (!autoScroll) {
                return;
            }
            // With one slide or none the page stays put, but the task keeps reposting.
            if (adapter != null && adapter.getSize() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            // Reposts itself. The chain stays single because every scheduling point removes
            // pending runs first.
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public ScrollBannerView(Context context) {
        this(context, null);
    }

    public ScrollBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // ViewPager saves and restores its state under its view id, so it is given a generated
        // unique one.
        viewPager.setId(View.generateViewId());
        // Two fifths of the screen width, the height BannerLinkAdapter gives each slide.
        int height = context.getResources().getDisplayMetrics().widthPixels * 2 / 5;
        // For example, a 1080 px wide screen gives 432 px; the integer division drops any
        // fraction.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = dp(8);
        addView(dotLayout, dotParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The dots are recoloured on every page change, whether by swipe, by auto scroll
                // or by a jump.
                updateDots();
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Nothing is reported without a listener or adapter, or with no slides, which also
                // keeps the modulo away from zero.
                if (slideClickListener != null && adapter != null && adapter.getSize() > 0) {
                    // For example, with 3 slides, page 301 reports slide 1.
                    slideClickListener.onSlideClick(viewPager.getCurrentItem() % adapter.getSize());
                }
                // Returning false lets the tap go on to the pager and its children; the detector
                // only watches.
                return false;
            }
        });
    }

    /**
     * items is the list the adapter shows; the caller fills it and then calls notifyDataChanged.
     */
    public void bind(BasePagerAdapter adapter, List<?> items, OnSlideClickListener listener) {
        this.adapter = adapter;
        this.items = items;
        this.slideClickListener = listener;
        viewPager.setAdapter(adapter);
        // Built from the list as it is now, which may still be empty until the caller fills it.
        buildDots();
    }

    public void notifyDataChanged() {
        if (adapter == null) {
            return;
        }
        // Notified first, so getSize below reflects the new data.
        adapter.notifyDataSetChanged();
        int size = adapter.getSize();
        // The adapter repeats its slides without end; starting well inside lets the user swipe
        // back from the first slide too.
        if (size > 1) {
            // For example, 5 slides start at page 500, which is slide 0, with 100 rounds to swipe
            // back through. A multiple of the size always lands on slide 0.
            viewPager.setCurrentItem(size * 100, false);
        }
        buildDots();
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Pending runs are removed before posting, so a second start still leaves one chain.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, and dispatch then goes on as usual.
        tapDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger down pauses the chain even when auto scroll is off.
            handler.removeCallbacks(scrollTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoScroll) {
            // The full interval restarts after the finger lifts, and only while auto scroll is on.
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, SCROLL_INTERVAL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void buildDots() {
        dotLayout.removeAllViews();
        // The dot count comes from the bound list, not from the adapter.
        int size = items == null ? 0 : items.size();
        // A single slide needs no dots.
        if (size < 2) {
            return;
        }
        for (int i = 0; i < size; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            dotLayout.addView(dot, params);
        }
        // The fresh dots are coloured at once for the current page.
        updateDots();
    }

    private void updateDots() {
        int size = dotLayout.getChildCount();
        if (size == 0) {
            return;
        }
        // Uses the dot count, which equals the list size. For example, 5 dots at page 502 select
        // dot 2.
        int selected = viewPager.getCurrentItem() % size;
        for (int i = 0; i < size; i++) {
            // A new oval is made for each dot on every update.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? DOT_ON : DOT_OFF);
            dotLayout.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5, and adding 0.5 truncates to
        // 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
