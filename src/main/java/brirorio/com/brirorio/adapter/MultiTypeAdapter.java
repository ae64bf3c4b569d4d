/*
 * List adapter whose rows are built by BaseHolder subclasses that an ItemTypeProvider picks per
 * position. createView instantiates the holder class reflectively, lets it inflate its view and
 * stores the holder as the view's tag. bindView then updates the holder's position and binds the
 * item. View type numbers are handed out lazily, one per holder class in order of first
 * appearance, and capped at the provider's type count.
 */
package brirorio.com.brirorio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.env.AppEnvironment;
import brirorio.com.brirorio.env.EnvType;
import brirorio.com.brirorio.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiTypeAdapter extends BaseAdapter {
    protected final Context context;
    protected final Fragment fragment;

    private final ItemTypeProvider typeProvider;
    private final LayoutInflater inflater;
    /**
     * Maps each holder class to the view type number it was first given.
     */
    private final Map<Class<?>, Integer> viewTypes;
    private List<?> items;

    public MultiTypeAdapter(Context context, List<?> items, ItemTypeProvider typeProvider) {
        this.context = context;
        this.fragment = null;
        this.items = items;
        this.typeProvider = typeProvider;
        this.inflater = LayoutInflater.from(context);
        // The initial capacity comes from the provider's type count, so typeProvider must already
        // be assigned before this line runs.
        this.viewTypes = new HashMap<Class<?>, Integer>(getViewTypeCount());
    }

    public MultiTypeAdapter(Fragment fragment, List<?> items, ItemTypeProvider typeProvider) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.items = items;
        this.typeProvider = typeProvider;
        this.inflater = LayoutInflater.from(this.context);
        this.viewTypes = new HashMap<Class<?>, Integer>(getViewTypeCount());
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is enabled, meaning it can be selected or clicked in the list, only when the
        // provider marks its position as full span.
        return typeProvider.isFullSpan(position);
    }

    public List<?> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, true);
    }

    /**
     * With bind false, a view is still created or reused and its holder's position updated, but no
     * item data is bound.
     */
    public View bindView(int position, View convertView, ViewGroup parent, boolean bind) {
        if (null == convertView) {
            convertView = createView(position);
        }

        BaseHolder holder = (BaseHolder) convertView.getTag();
        holder.setPosition(position);
        if (bind) {
            // Outside the release environment, binding errors propagate. In release, a
            // RuntimeException from bind is logged and the view is still returned.
            if (AppEnvironment.current != EnvType.REL) {
                holder.bind(getItem(position));
            } else {
                try {
                    holder.bind(getItem(position));
                } catch (RuntimeException e) {
                    Logger.error("ZAdapter", "refresh viewholder error. " + Log.getStackTraceString(e));
                }
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return typeProvider.getItemTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // A single type needs no map, so every row is type 0.
        if (getViewTypeCount() == 1) {
            return 0;
        } else {
            Class<?> type = typeProvider.getHolderClass(position);
            if (viewTypes.containsKey(type)) {
                return viewTypes.get(type);
            } else {
                // Each new class gets the next free number. With a count of 3, the first three
                // distinct classes seen get 0, 1 and 2, and any later new class falls back to 0.
                int size = viewTypes.size();
                if (size < getViewTypeCount()) {
                    viewTypes.put(type, size);
                    return size;
                } else {
                    return 0;
                }
            }
        }
    }

    public View createView(int position) {
        BaseHolder holder = null;
        try {
            // The holder class needs a no-argument constructor reachable by newInstance. If
            // instantiation fails, the exception is printed and holder stays null, so the
            // holder.createView call below throws a NullPointerException.
            holder = typeProvider.getHolderClass(position).newInstance();
            holder.setAdapter(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View convertView = holder.createView(inflater);
        convertView.setTag(holder);
        // Context and fragment are supplied only after the view exists. The fragment is null when
        // the Context constructor was used.
        holder.setContext(convertView.getContext());
        holder.setFragment(fragment);
        return convertView;
    }
}
