/*
 * Incoming-image row: the left layout with the base image binding unchanged.
 */
package brirorio.com.brirorio.adapter.holder.chat;

import brirorio.com.brirorio.R;

public class LeftImageMessageHolder extends ImageMessageHolder {

	@Override
	protected int getLayoutId() {
		return R.layout.list_left_item_img_message_view;
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	public void bind(Object data) {
		super.bind(data);
	}
}
