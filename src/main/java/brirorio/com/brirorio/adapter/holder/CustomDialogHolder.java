/*
 * Binds one dialog list row from a Pair that holds the text and a color resource id, which sets
 * the row's text and its text color.
 */
package brirorio.com.brirorio.adapter.holder;

import android.util.Pair;
import android.widget.TextView;

import brirorio.com.brirorio.R;

public class CustomDialogHolder extends BaseHolder {

    private TextView contentText;

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_custom_dialog;
    }

    @Override
    protected void initViews() {
        contentText = (TextView) rootView.findViewById(R.id.custom_dialog_text_view);
    }

    @Override
    public void bind(Object item) {
        // Any other item type leaves the row unchanged.
        if (item instanceof Pair) {
            Pair pair = (Pair) item;
            contentText.setText((CharSequence) pair.first);
            // pair.second is treated as a color resource id, not as a color value.
            contentText.setTextColor(context.getResources().getColor((Integer) pair.second));
        }
    }
}
