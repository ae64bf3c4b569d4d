/*
 * Holds the listener interfaces a PhotoView calls back; it cannot be instantiated.
 */
package com.uk.co.senab.photoview;

import android.view.View;

/**
 * Listeners a PhotoView reports to.
 */
public final class PhotoViewListeners {

	private PhotoViewListeners() {
	}

	/**
	 * A single tap anywhere on the view, with the tap position in view pixels.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
