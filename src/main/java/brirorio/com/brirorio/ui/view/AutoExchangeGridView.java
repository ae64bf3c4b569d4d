/*
 * A grid that always measures its height as large as all its rows need, whatever the parent's
 * height limit, while the parent's width spec passes through unchanged.
 */
package brirorio.com.brirorio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that grows to the height of all its rows, so it can sit inside a ScrollView with the
 * rest of a form and show every cell.
 */
public class AutoExchangeGridView extends GridView {

    public AutoExchangeGridView(Context context) {
        super(context);
    }

    public AutoExchangeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the largest size a MeasureSpec holds: measure every row
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by two keeps the size clear of the two mode bits that a MeasureSpec stores at
        // its top.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
