/*
 * Base for text chat rows: it finds the time, message and avatar views that both layouts must
 * contain (tv_time, tv_message, iv_person). bind is empty, so each subclass does all of the
 * binding.
 */
package brirorio.com.brirorio.adapter.holder.chat;

import android.widget.ImageView;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.holder.BaseHolder;

public abstract class TextMessageHolder extends BaseHolder {

	protected TextView timeView;
	protected TextView messageText;
	protected ImageView avatarImage;

	@Override
	protected void initViews() {
		timeView = (TextView) rootView.findViewById(R.id.tv_time);
		messageText = (TextView) rootView.findViewById(R.id.tv_message);
		avatarImage = (ImageView) rootView.findViewById(R.id.iv_person);
	}

	@Override
	public void bind(Object data) {
	}


}
