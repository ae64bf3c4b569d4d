/*
 * Outgoing text row on the right layout. It binds the relative time, the current user's avatar
 * from AppManager, and the text body.
 */
package brirorio.com.brirorio.adapter.holder.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.util2.DateUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

public class RightTextMessageHolder extends TextMessageHolder {

	protected ImageView ownAvatarImage;


	@Override
	protected int getLayoutId() {
		return R.layout.list_right_item_text_message_view;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Same iv_person view that the base class holds as avatarImage, under a second name.
		ownAvatarImage = (ImageView) rootView.findViewById(R.id.iv_person);

	}

	@Override
	public void bind(Object data) {
		super.bind(data);
		final EMMessage message = (EMMessage) data;
		String dateString = DateUtil.formatRelative(message.getMsgTime());
		// The time row is hidden when the formatted time is empty.
		if (TextUtils.isEmpty(dateString+""))
			timeView.setVisibility(View.GONE);
		else {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(dateString+"");
		}
		try {
			// The avatar source is AppManager's getAvatar() value rather than a message
			// attribute. Failures are logged and the text still binds.
			ImageLoader.getInstance().loadCircleImage(context, AppManager.getInstance().getAvatar(), ownAvatarImage, R.drawable.ic_head);
		} catch (Exception e) {
			Logger.warn("lin4455", "ImgMessageViewHolder e=" + e.getMessage());
		}
		// The body must be an EMTextMessageBody, or this cast fails.
		messageText.setText(((EMTextMessageBody) message.getBody()).getMessage());
	}
}
