/*
 * Supplies wheel item text from a fixed array, with the item count equal to the array length;
 * AbstractWheelAdapter turns each text into a view.
 */
package brirorio.com.brirorio.ui.view.wheel.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context,T[] items) {
		super(context);
		this.items = items;
	}
	
	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indices give null, and items that are not a CharSequence are shown through
		// toString.
		CharSequence text = null;
		if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                text = (CharSequence) item;
            } else {
                text = item.toString();
            }
        }
        return text;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
