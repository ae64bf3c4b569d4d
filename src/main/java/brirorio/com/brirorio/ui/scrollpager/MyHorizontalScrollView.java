/*
 * A horizontal scroll view whose single LinearLayout mirrors a ListAdapter. setAdapter moves the
 * data observer to the new adapter and fills the row, and every observer callback fills it again.
 * fillItems works position by position: it offers each existing child as the convertView, replaces
 * the child only when the adapter returns a different view, and then trims the extra children.
 */
package brirorio.com.brirorio.ui.scrollpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of the adapter's item views, one after another, scrolled sideways. The row is
 * rebuilt whenever the adapter tells that its data changed; the views already there are handed
 * back to the adapter for reuse.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * The one direct child that a HorizontalScrollView allows; every item view goes inside it.
     */
    private final LinearLayout container;
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its changes no longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Also runs for a null adapter; the count is then 0 and the trim loop empties the row.
        fillItems();
    }

    private void fillItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // getChildAt returns null past the current child count, so new positions get no
            // convertView.
            View old = container.getChildAt(i);
            View view = adapter.getView(i, old, container);
            if (view != old) {
                if (old != null) {
                    // The old view is removed at i before the new one goes in at i, so later
                    // children keep their indices.
                    container.removeViewAt(i);
                }
                container.addView(view, i);
            }
        }
        // Items beyond the new count go.
        while (container.getChildCount() > count) {
            // For example, with 5 children and a count of 3, children 4 and then 3 are removed
            // from the end.
            container.removeViewAt(container.getChildCount() - 1);
        }
    }
}
