/*
 * Holds the observer list that WheelViewAdapter requires and returns null as the default empty
 * view.
 */
package brirorio.com.brirorio.ui.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseWheelAdapter implements WheelViewAdapter {

	private List<DataSetObserver> observers;
	
	@Override
	public View getEmptyView(View convertView, ViewGroup parent) {
		return null;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on first registration; unregistering earlier does nothing, and
		// duplicates are stored twice.
		if(observers==null){
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(observers!=null){
			observers.remove(observer);
		}
	}
}
