/*
 * Incoming text row on the left layout. It binds the relative time, the sender avatar from the
 * message's from_user_photo attribute, and the text body.
 */
package brirorio.com.brirorio.adapter.holder.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.sdk.ChatHelper;
import brirorio.com.brirorio.util2.DateUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

public class LeftTextMessageHolder extends TextMessageHolder {

	protected ImageView levelImage;

	@Override
	protected int getLayoutId() {
		return R.layout.list_left_item_text_message_view;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Found here; bind does not set it.
		levelImage = (ImageView) rootView.findViewById(R.id.iv_level);
		avatarImage = (ImageView) rootView.findViewById(R.id.iv_person);
	}

	@Override
	public void bind(Object data) {
		super.bind(data);
		final EMMessage message = (EMMessage) data;
		String dateString = DateUtil.formatRelative(message.getMsgTime());
		if (TextUtils.isEmpty(dateString+""))
			timeView.setVisibility(View.GONE);
		else {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(dateString+"");
		}
		try {
			// A failed avatar load is ignored so the text still binds; ic_head is the fallback
			// drawable.
			ImageLoader.getInstance().loadCircleImage(context, ChatHelper.getStringAttribute(message,"from_user_photo"), avatarImage, R.drawable.ic_head);
		} catch (Exception e) {
		}
		// The body must be an EMTextMessageBody, or this cast fails.
		messageText.setText(((EMTextMessageBody) message.getBody()).getMessage());
	}
}
