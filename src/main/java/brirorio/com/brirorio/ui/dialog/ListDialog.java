/*
 * A title-less dialog that shows a ListView through the shared multi-type adapter. addItem fills
 * two parallel lists, rows and listeners, so a row's position is also the index of its listener.
 * The adapter receives the row list when onCreate runs.
 */
package brirorio.com.brirorio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.holder.CustomDialogHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing choices, one CustomDialogHolder row each; a tap closes it and calls the row's
 * listener.
 */
public class ListDialog extends Dialog {

    public interface ItemSelectListener {
        void onSelected();
    }

    /**
     * Each row pairs its text with a colour resource, and every row gets the same colour.
     */
    private final List<Pair<String, Integer>> items = new ArrayList<>();
    /**
     * Same order and length as items; index i is the listener of row i.
     */
    private final List<ItemSelectListener> listeners = new ArrayList<>();

    public ListDialog(Context context) {
        super(context);
    }

    public void addItem(String text, ItemSelectListener listener) {
        items.add(new Pair<>(text, R.color.color_2b2b2b));
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(getContext());
        listView.setAdapter(new MultiTypeAdapter(getContext(), items, new ItemTypeProvider() {
            @Override
            public int getItemTypeCount() {
                // One row type only, drawn by CustomDialogHolder.
                return 1;
            }

            @Override
            public Class<? extends BaseHolder> getHolderClass(int position) {
                return CustomDialogHolder.class;
            }

            @Override
            public boolean isFullSpan(int position) {
                return true;
            }
        }));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before the listener runs, so any screen the listener opens comes after
                // the dialog is gone.
                dismiss();
                // The ListView has no header, so the clicked position equals the index in items
                // and listeners.
                listeners.get(position).onSelected();
            }
        });
        setContentView(listView);
    }
}
