/*
 * Shows a section title from a DynamicItem whose info is a String, using a single text view.
 */
package brirorio.com.brirorio.adapter.holder;

import android.text.TextUtils;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.model.DynamicItem;

public class TitleHolder extends BaseHolder {
    TextView titleText;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_dynamic_title;
    }

    @Override
    protected void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(Object obj) {
        DynamicItem dynamicItem = (DynamicItem) obj;
        // The cast throws if info is not a String, and a null item throws at the field read.
        String title = (String) dynamicItem.info;
        // A null or empty title clears the text a reused row may still show.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText("");
        }
    }
}
