/*
 * Inflates home_popup_price into a focusable full-width PopupWindow and returns it unshown. The
 * confirm button reads both fields through readPrice into a new PriceRange, passes it to the
 * listener and then closes the window.
 */
package brirorio.com.brirorio.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import brirorio.com.brirorio.R;

/**
 * A drop-down asking for a price range (lowest and highest, in yuan). 确定 hands the range to the
 * listener and closes the window; a field left empty means no bound on that side.
 */
public class PriceFilterPopup {

    /**
     * Used for maxPrice when the highest field cannot be read; minPrice falls back to 0 instead.
     */
    public static final long NO_MAX_PRICE = 90000000;

    public static class PriceRange {
        public long minPrice;
        public long maxPrice;
    }

    public interface OnPriceConfirmListener {
        void onConfirm(PopupWindow window, PriceRange range);
    }

    public static PopupWindow createPricePopup(Context context, final OnPriceConfirmListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.home_popup_price, null);
        final EditText minEdit = (EditText) contentView.findViewById(R.id.et_min_price);
        final EditText maxEdit = (EditText) contentView.findViewById(R.id.et_max_price);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A touch outside the window closes it without any call to the listener.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        contentView.findViewById(R.id.btn_price_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PriceRange range = new PriceRange();
                range.minPrice = readPrice(minEdit, 0);
                range.maxPrice = readPrice(maxEdit, NO_MAX_PRICE);
                if (listener != null) {
                    listener.onConfirm(window, range);
                }
                // Closes after the listener returns, so the listener need not dismiss it.
                window.dismiss();
            }
        });
        return window;
    }

    private static long readPrice(EditText edit, long emptyValue) {
        try {
            // trim drops spaces, so " 200 " gives 200; empty text, decimals such as "12.5",
            // letters and numbers beyond long all throw and give emptyValue, while "-3" parses as
            // -3.
            return Long.parseLong(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return emptyValue;
        }
    }
}
