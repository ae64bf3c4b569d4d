package brirorio.com.brirorio.ui.view.wheel;

/**
 * Told whenever the current item of a WheelView changes, by a drag, a fling or setCurrentItem.
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel whose item changed
	 * @param oldValue the item index before the change
	 * @param newValue the item index now current
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
