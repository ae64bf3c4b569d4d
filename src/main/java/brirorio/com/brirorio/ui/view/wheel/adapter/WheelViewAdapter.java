package brirorio.com.brirorio.ui.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views for a wheel. Valid indexes run from 0 to getItemsCount()-1. The base
 * adapters here return null for item views outside that range, and may return null for the empty
 * view.
 */
public interface WheelViewAdapter {

	/**
     * Register an observer that is called when changes happen to the data used by this adapter.
     */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/** unregister an observer that was previously registered with {@link #registerDataSetObserver(DataSetObserver)} 
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
	
	
	/**
	 * Returns the view for specified item
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the item view
	 */
	public View getItemView(int index,View convertView,ViewGroup parent);
	
	
	
	/** Returns the empty view to be displayed when the view is first initialized
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty view
	 */
	public View getEmptyView(View convertView,ViewGroup parent);
	
	/**
	 * Returns the number of items in wheel.value
	 * Value could be between 0 and getItemsCount()-1
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
}
