/*
 * Base list adapter holding a context, an inflater and a list of any element type. Subclasses get
 * null-tolerant count, item and id lookups and only need to supply getView.
 */
package brirorio.com.brirorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbstractListAdapter extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<?> items = null;
		
	public AbstractListAdapter(Context context, List<?> items) {
	    this.context = context;
	    this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a negative position, a position past the end (index
		// 3 of a 3-item list) or a null list.
		return position < getCount() && (position >= 0) && (null != items) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids follow positions rather than items.
		return position;
	}
}
