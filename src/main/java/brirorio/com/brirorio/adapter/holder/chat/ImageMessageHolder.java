/*
 * Binds an image chat row from a Hyphenate EMMessage: relative time, avatar, and an image that
 * opens PhotoViewActivity when tapped. Subclasses supply the layout, which must contain tv_time,
 * iv_message and iv_person. initViews must run before bind, since bind uses the views it finds.
 */
package brirorio.com.brirorio.adapter.holder.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.photo.PhotoViewActivity;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.sdk.ChatHelper;
import brirorio.com.brirorio.util2.DateUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.ArrayList;

public abstract class ImageMessageHolder extends BaseHolder {

	protected TextView timeView;
	protected ImageView messageImage;
	protected ImageView avatarImage;

	@Override
	protected void initViews() {
		timeView = (TextView) rootView.findViewById(R.id.tv_time);
		messageImage = (ImageView) rootView.findViewById(R.id.iv_message);
		avatarImage = (ImageView) rootView.findViewById(R.id.iv_person);
	}

	@Override
	public void bind(Object data) {
		// data must be an EMMessage; anything else fails this cast.
		final EMMessage message = (EMMessage) data;
		String dateString = DateUtil.formatRelative(message.getMsgTime());
		// The time row is hidden when the formatted time is empty.
		if (TextUtils.isEmpty(dateString+""))
			timeView.setVisibility(View.GONE);
		else {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(dateString+"");
		}
		// A failed avatar lookup is ignored so the time and the image still bind. ic_head is the
		// fallback drawable. A sent image shows the user's own avatar, as the right text row does.
		try {
			ImageLoader.getInstance().loadCircleImage(context, message.direct() == EMMessage.Direct.SEND ? AppManager.getInstance().getAvatar() : ChatHelper.getStringAttribute(message,"from_user_photo"), avatarImage, R.drawable.ic_head);
		} catch (Exception e) {
		}

		// For any other message type, the image and its click listener are left as they were.
		if (message.getType() == EMMessage.Type.IMAGE) {
			Logger.warn("lin4455", "ImgMessageViewHolder RemoteUrl=" + ((EMImageMessageBody) message.getBody()).getRemoteUrl());
			ImageLoader.getInstance().loadPlaceholder(context, ((EMImageMessageBody) message.getBody()).getRemoteUrl(), messageImage);
			messageImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The viewer gets a one-item list opened at index 0, with the URL read from
					// the captured message at tap time.
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(((EMImageMessageBody) message.getBody()).getRemoteUrl());
					PhotoViewActivity.start(context, 0, imageUrls);
				}
			});
		}
	}
}
