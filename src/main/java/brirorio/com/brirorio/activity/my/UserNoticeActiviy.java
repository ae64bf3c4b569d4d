/*
 * Shows the user's notice screen: three fixed header rows (comments, likes, store) above a list of
 * chat conversations. onCreate binds the list, adds the headers and the adapter, asks the server
 * for the notice summary and reads the conversations from ChatHelper. The summary callback fills
 * each header's unread badge and last-item preview, and each incoming chat message rebuilds the
 * conversation list. The per-header view lists are filled in header order, so every later get(0),
 * get(1) and get(2) relies on index 0 being comments, 1 likes and 2 the store row.
 */
package brirorio.com.brirorio.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.activity.good.P2pActivity;
import brirorio.com.brirorio.adapter.NoticeAdapter;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.community.MessageSummary;
import brirorio.com.brirorio.model.response.SingleDataResponse;
import brirorio.com.brirorio.sdk.ChatHelper;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.data.UserDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserNoticeActiviy extends BaseActivity {

	/**
	 * Opens this screen; it reads no extras.
	 */
	public static void start(Context context){
		Intent intent = new Intent(context, UserNoticeActiviy.class);	
		context.startActivity(intent);
	}
	/**
	 * Latest server summary; stays null until loadNoticeSummary succeeds, and refreshUnreadCounts
	 * reads it only after that assignment.
	 */
	private MessageSummary summary;
	private PullToRefreshListView listView;
	private NoticeAdapter adapter;
	/**
	 * Together with the lists on the next line, these hold one view per header, three entries
	 * each, added by addNoticeHeaders in row order.
	 */
	private List<RelativeLayout> itemLayouts = new ArrayList<RelativeLayout>();
	private List<ImageView> iconViews = new ArrayList<ImageView>();	private List<TextView> unreadViews = new ArrayList<TextView>();	private List<TextView> titleViews = new ArrayList<TextView>();	private List<TextView> contentViews = new ArrayList<TextView>();	private List<TextView> timeViews = new ArrayList<TextView>();
	/**
	 * Shared with NoticeAdapter; reloadConversations clears and refills this same list so the
	 * adapter sees the change after notifyDataSetChanged.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notice_activiy);
		// Order matters: setupList uses listView, and reloadConversations calls
		// adapter.notifyDataSetChanged, so the adapter must already exist.
		findViews();
		setupList();		
        loadNoticeSummary();		
        reloadConversations();
        // Registered here and removed in onDestroy, so the listener does not stay attached after
        // the screen closes.
        ChatHelper.getInstance().addMessageListener(messageListener);

	}
	
	
	public void findViews(){
		listView = (PullToRefreshListView)findViewById(R.id.main_list);
	}

	// three fixed header rows: comments, likes and official messages
	private void addNoticeHeaders() {
		for (int i = 0; i < 3; i++) {
			View headView = View.inflate(this, R.layout.layout_list_item_user_notice2, null);
			RelativeLayout rlItem = ((RelativeLayout) headView.findViewById(R.id.rl_item));
			// Copied into a final local so the click listener can tell which row it belongs to.
			final int position = i;
			rlItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each click hides that row's badge locally before leaving; row 0 opens the
					// detail list with type 15, row 1 with type 16, row 2 opens P2pActivity.
					if (position == 0) {
						unreadViews.get(0).setVisibility(View.GONE);					
						UserNoticeSituatioActiviy.start(UserNoticeActiviy.this, 15);
					}else if (position == 1) {

						unreadViews.get(1).setVisibility(View.GONE);					
						UserNoticeSituatioActiviy.start(UserNoticeActiviy.this, 16);
					}else if (position == 2) {

						unreadViews.get(2).setVisibility(View.GONE);					
						P2pActivity.start(UserNoticeActiviy.this);	
					}
				}
			});
			// Headers are added here, before setupList calls setAdapter; on older platform
			// versions ListView rejects headers added after an adapter is set.
			ListView lv = listView.getRefreshableView();
			lv.addHeaderView(headView);
			itemLayouts.add(rlItem);
			ImageView ivUserImage = (ImageView) headView.findViewById(R.id.iv_user_img);
			iconViews.add(ivUserImage);
			TextView tvTitle = (TextView)headView.findViewById(R.id.tv_title);
			
			TextView tvUnread = (TextView)headView.findViewById(R.id.tv_unread);
			unreadViews.add(tvUnread);
			
			titleViews.add(tvTitle);
			
			TextView contentView = (TextView)headView.findViewById(R.id.tv_content);
			contentViews.add(contentView);
			
			TextView timeView = (TextView)headView.findViewById(R.id.tv_time);
			timeViews.add(timeView);
			if (i == 0) {
				ivUserImage.setImageResource(R.drawable.czj_mynews_message);
				tvTitle.setText("留言");
			}else if (i == 1) {
				tvTitle.setText("收到的赞");
				ivUserImage.setImageResource(R.drawable.czj_mynews_praise);
			} else if (i == 2) {

				tvTitle.setText("示例商城");
				ivUserImage.setImageResource(R.drawable.czj_mynews_czj);
				
				// Only the store row shows the tag view.
				headView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Needs summary to be non-null. A count above zero shows it as text (3 shows "3"); zero or
	 * less hides the badge. The store badge is always hidden.
	 */
	private void refreshUnreadCounts() {
		if (summary.comment_count > 0) {
			unreadViews.get(0).setText("" + summary.comment_count);
			unreadViews.get(0).setVisibility(View.VISIBLE);
		}else {
			unreadViews.get(0).setVisibility(View.GONE);
		}
		if (summary.fav_count >0) {
			unreadViews.get(1).setText("" + summary.fav_count);
			unreadViews.get(1).setVisibility(View.VISIBLE);
		}else {
			unreadViews.get(1).setVisibility(View.GONE);
		}
		unreadViews.get(2).setVisibility(View.GONE);
		// When comment_last is null, row 0's preview keeps whatever it showed before.
		if (null != summary.comment_last) {
			if (!(TextUtils.isEmpty(summary.comment_last.user_nicename))) {
				contentViews.get(0).setText("" + summary.comment_last.user_nicename + ":" + summary.comment_last.content);
				// An empty add_time leaves the previous time text, yet the time view is still made
				// visible below.
				if (!(TextUtils.isEmpty(summary.comment_last.add_time))) {					timeViews.get(0).setText("|  " + summary.comment_last.add_time);
				}
				contentViews.get(0).setVisibility(View.VISIBLE);
				timeViews.get(0).setVisibility(View.VISIBLE);
			}else {
				contentViews.get(0).setVisibility(View.GONE);
				timeViews.get(0).setVisibility(View.GONE);
			}
		}
		if (null != summary.fav_last) {
			if (!(TextUtils.isEmpty(summary.fav_last.user_nicename))) {
				contentViews.get(1).setText("" + summary.fav_last.user_nicename + "赞了您的宝贝");
				if (!(TextUtils.isEmpty(summary.fav_last.add_time))) {					timeViews.get(1).setText("|  " + summary.fav_last.add_time);
				}
				contentViews.get(1).setVisibility(View.VISIBLE);
				timeViews.get(1).setVisibility(View.VISIBLE);
			}else {
				contentViews.get(1).setVisibility(View.GONE);
				timeViews.get(1).setVisibility(View.GONE);
			}
		}
		// Any notice_last sets a fixed preview text; this block never changes the row's
		// visibility.
		if (null != summary.notice_last) {
			contentViews.get(2).setText("系统消息");
			if (!(TextUtils.isEmpty(summary.notice_last.add_time))) {
				timeViews.get(2).setText("|  "+summary.notice_last.add_time);
			}
		}
    }
	/**
	 * Asynchronous fetch. Both callbacks stop the refresh indicator first; code 1 stores the
	 * summary and redraws the headers, and any other code shows the server message.
	 */
	private void loadNoticeSummary() {
		UserDataManager.getInstance().getNoticeStatistics(new RequestCallback(){
			@Override
			public void onResponse(String tag, int code, Object data) {
				// The payload is cast to String and parsed as JSON; a null parse result is
				// ignored.
				stopRefresh();								SingleDataResponse response = GsonUtil.getInstance().fromJson((String)data,SingleDataResponse.class);
				if (null != response) {					if (response.code == 1) {
						summary = response.data;
						refreshUnreadCounts();					} else {
						ToastUtil.showCustomToastText(UserNoticeActiviy.this, response.msg);					}
				}
			}


			@Override
			public void onFailure(String tag, int code, Object data) {
				stopRefresh();
				// The error goes to ErrorHandler; its result only ends the method early, and
				// nothing follows either way.
				if (ErrorHandler.handleErrorCode(UserNoticeActiviy.this,code,data)){					return;				}
			}
		});
	}	private void reloadConversations() {
		// Rebuilt from scratch on every call; the log lines print the cached user id.
		conversations.clear();		Logger.error("UserNoticeActiviy","  SharedPStoreUtil.getInstance(this).getUserId()= "+CacheSettings.getInstance(this).getUserId());
		// Two keys are skipped: "czj2" and "czj" followed by the current user id. A null value
		// stops the scan, so entries after it are not added.
		Map<String, EMConversation> allConversations = ChatHelper.getInstance().getAllConversations();		for (Map.Entry<String, EMConversation> entry : allConversations.entrySet()) {			if ("czj2".equals(entry.getKey())||("czj"+CacheSettings.getInstance(this).getUserId()).equals(entry.getKey())) {
				// these two conversations are not listed
			}else if(null != entry.getValue()){
				conversations.add(entry.getValue());			}else {
				break;
			}
			Logger.error("UserNoticeActiviy"," key= "+entry.getKey()+" and value= "+entry.getValue()+" ");			Logger.warn("UserNoticeActiviy"," myUid="+CacheSettings.getInstance(this).getUserId());		}
		// Relies on adapter having been created in setupList.
		adapter.notifyDataSetChanged();	}
	/**
	 * initHeader and setTitleText come from BaseActivity.
	 */
	public void setupList() {		initHeader();
		setTitleText("我的信息");
		addNoticeHeaders();
		adapter = new NoticeAdapter(this, conversations);		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Pull gestures are off, so the list changes only through onCreate and the message
		// listener.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);	}

	/**
	 * Only onMessageReceived acts, reloading every conversation; the other events are ignored.
	 */
	EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {			reloadConversations();		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> message) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatHelper.getInstance().removeMessageListener(messageListener);
	}
}
