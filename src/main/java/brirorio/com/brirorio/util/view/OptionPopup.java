/*
 * Wraps a ListView of the given strings in a focusable full-width PopupWindow and returns it for
 * the caller to show; a row tap passes the window and the row's position, which is its index in
 * options.
 */
package brirorio.com.brirorio.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down list of options; a tap on one tells the listener its index. The listener dismisses
 * the window when it is done; a tap outside dismisses it too.
 */
public class OptionPopup {

    public interface OnOptionSelectListener {
        void onOptionSelected(PopupWindow window, int optionIndex);
    }

    public static PopupWindow createOptionPopup(Context context, List<String> options, final OnOptionSelectListener listener) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options));
        // The last argument makes the window focusable, so it takes key events and the back key
        // closes it.
        final PopupWindow window = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener a tap does nothing and the window stays open.
                if (listener != null) {
                    listener.onOptionSelected(window, position);
                }
            }
        });
        return window;
    }
}
