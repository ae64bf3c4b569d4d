/*
 * Lists comment or like notices, picked by the int type given to start (15 comments, 16 likes).
 * onCreate reads the type, binds the list, builds a MultiTypeAdapter over items and fetches page
 * 1. Each response wraps every returned entry in a DynamicItem tagged with the type, and the
 * adapter turns that tag into a holder class. pageNumber and loadEnabled are shared by the pull
 * handlers and both loaders: loadEnabled drops pulls while a request is pending, and pageNumber
 * advances after each page that arrives with data.
 */
package brirorio.com.brirorio.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.type.ItemViewType;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.community.FavoriteItem;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.response.EntityListResponse;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserNoticeSituatioActiviy extends BaseActivity {

	/**
	 * Type 15 or 16; any other value gets the likes title, but loadData then fetches nothing.
	 */
	public static void start(Context context , int type ){
		Intent intent = new Intent(context, UserNoticeSituatioActiviy.class);
		// The key must match the one read in readListType.
		intent.putExtra("goods_list_type", type);
		context.startActivity(intent);	}	PullToRefreshListView listView;  
	private MultiTypeAdapter adapter;
	private List<DynamicItem> items = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notice_activiy);
		
		readListType();
		
		bindListView();
		
		setupAdapter();
		
		loadData();
		
	}
	protected void readListType(){
		// Falls back to 15, the comments list, when the extra is absent.
		listType = getIntent().getIntExtra("goods_list_type", 15);
	}
	
	private void bindListView(){
		listView = (PullToRefreshListView) findViewById(R.id.main_list);
		// Also stored in the inherited refreshListView field.
		refreshListView = listView;
	}
	private void setupAdapter(){
	    initHeader();
		if (listType == 15) {
			setTitleText("留言");
		} else {
			setTitleText("收到的赞");
		}		adapter = new MultiTypeAdapter(this, items, new ItemTypeProvider() {

			@Override
			public int getItemTypeCount() {
				// One more than UNKNOWN's ordinal, so every ordinal from zero up to UNKNOWN counts
				// as a type.
				return ItemViewType.UNKNOWN.ordinal()+1;
			}

			@Override
			public Class<? extends BaseHolder> getHolderClass(int position) {
				// The item's dynamicType selects the holder class through ItemViewType.
				return ItemViewType.getViewHolderByIndex(items.get(position).dynamicType);
			}

			@Override
			public boolean isFullSpan(int position) {				return true;
			}
		});
		listView.setAdapter(adapter);
		// Starts with pull-down only; a full page of results turns pull-up on.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshLayout) {
				if (loadEnabled) {
					// Pull-down resets to page 1, so the response clears items before adding.
					pageNumber = 1;
					loadData();				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshLayout) {
				// Pull-up requests pageNumber, which already points past the last page loaded.
				if (loadEnabled) {					loadData();
				}
			}
		});
		adapter.notifyDataSetChanged();
	}
	/**
	 * False while a request is in flight; both callbacks set it back to true.
	 */
	private boolean loadEnabled = true;
	private int pageNumber = 1;
	private int listType;
	// 15: comments, 16: likes
	private void loadData(){
		if (listType == 15){
			loadEnabled = false;			loadComments();
		}
		else if (listType == 16){
			loadEnabled = false;
			loadFavors();
		}
	}

	private void loadComments(){
		GoodsDataManager.getInstance().getCommentNotices(new RequestCallback(){
			@Override
			public void onResponse(String tag, int code, Object data) {
				stopRefresh();
				// Re-enabled before parsing, so a later pull works even when the reply holds no
				// data.
				loadEnabled = true;											EntityListResponse response = GsonUtil.getInstance().fromJson((String)data,EntityListResponse.class);				if (null != response) {
					if (response.code == 1) {
						List<FavoriteItem> datas = response.data;
						if (null != datas) {
							// Page 1 replaces the list; later pages append to it.
							if (pageNumber == 1) {
								items.clear();
							}
							// Exactly 20 is a full page: if page 1 returns 20, the mode becomes
							// BOTH, pageNumber becomes 2 and pull-up asks for page 2; if it
							// returns 7, pull-up is turned off.
							if (datas.size() >= 20) {
								listView.setMode(PullToRefreshBase.Mode.BOTH);							}else {
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

							for (int i = 0; i < datas.size(); i++) {
								DynamicItem dynamicItem = new DynamicItem();								if (listType == 15){
									dynamicItem.dynamicType = 15;								}else if (listType == 16) {
									dynamicItem.dynamicType = 16;								}
								dynamicItem.info = datas.get(i);
								items.add(dynamicItem);
							}
							// Advances only on code 1 with non-null data; an error code shows a
							// toast and keeps the page.
							pageNumber ++;
							adapter.notifyDataSetChanged();
						}
					} else {						ToastUtil.showCustomToastText(UserNoticeSituatioActiviy.this, response.msg);					}
				}

			}
			
			@Override
			public void onFailure(String tag, int code, Object data) {
				// A failed request leaves items and pageNumber unchanged.
				stopRefresh();
				loadEnabled = true;
			}
	},pageNumber,20);

	}

	/**
	 * Same flow as loadComments, against the likes endpoint.
	 */
	private void loadFavors(){
		GoodsDataManager.getInstance().getFavNotices(new RequestCallback(){
			@Override
			public void onResponse(String tag, int code, Object data) {
				stopRefresh();
				loadEnabled = true;											EntityListResponse response = GsonUtil.getInstance().fromJson((String)data,EntityListResponse.class);				if (null != response) {
					if (response.code == 1) {
						List<FavoriteItem> datas = response.data;
						if (null != datas) {
							if (pageNumber == 1) {
								items.clear();
							}
							if (datas.size() >= 20) {								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}else {
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}


								for (int i = 0; i < datas.size(); i++) {
									DynamicItem dynamicItem = new DynamicItem();
									if (listType == 15){
										dynamicItem.dynamicType = 15;
									}else if (listType == 16) {
										dynamicItem.dynamicType = 16;
									}
									dynamicItem.info = datas.get(i);
									items.add(dynamicItem);
								}
								pageNumber ++;
								adapter.notifyDataSetChanged();
						}
					}else {
						ToastUtil.showCustomToastText(UserNoticeSituatioActiviy.this, response.msg);					}
				}

			}

			@Override
			public void onFailure(String tag, int code, Object data) {
				stopRefresh();
				loadEnabled = true;
			}
		},pageNumber,20);	}
}
