/*
 * Sends login, profile, goods-publishing, feedback and notice requests through the base class's
 * signed GET path. It also keeps each user's search history in a local FeedDbHelper store as a
 * JSON string. saveSearchHistory serializes a list with buildHistoryJson and stores it under a
 * per-user key. getSearchHistory reads that key back and parses it with parseHistory.
 */
package brirorio.com.brirorio.data;

import android.content.Context;
import android.text.TextUtils;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.db.FeedDbHelper;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.util.system.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDataManager extends BaseDataManager {
	private static String logTag = UserDataManager.class.getSimpleName();
	private static UserDataManager instance;
	/**
	 * Local store built from the same context in the constructor. Only the search-history methods
	 * use it.
	 */
	private FeedDbHelper cache;
	
	public static UserDataManager getInstance() {
		if (instance == null) {
			instance = new UserDataManager(AppManager.getInstance().getContext(), "");
		}
		return instance;
	}

	public UserDataManager(Context context, String tag) {
		super(context, tag);
		cache = new FeedDbHelper(context);
	}

	public void sendLoginCode(final RequestCallback listener, String tel) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("tel", tel);
		sendGetRequest("login/getcode", parames, listener);
	}

	public void login(final RequestCallback listener, String tel, String code) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("tel", tel);
		parames.put("smscode", code);
		parames.put("os", "android");
		// Besides phone and SMS code, login sends the platform name and the system and app
		// versions from DeviceInfoUtil.
		parames.put("osversion", DeviceInfoUtil.getSysVersion());
		parames.put("appversion", DeviceInfoUtil.getAppVersion());
		sendGetRequest("login/dologin", parames, listener);
	}

	/**
	 * //获取用户信息
	 */
	public void getUserDetail(final RequestCallback listener) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		sendGetRequest("user/detail", parames, listener);
	}
	

	/**
	 * //修改用户信息（昵称、性别和简介）
	 */
	public void editUser(final RequestCallback listener, String nickName,
			String gender, String description) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		// All three fields are always put, so a null argument goes out as an empty value rather
		// than being left out.
		parames.put("user_nicename", nickName);
		parames.put("user_desc", description);
		parames.put("sex", gender);
		sendGetRequest("user/edit", parames, listener);
	}

	/**
	 * 修改用户头像
	 */
	public void editAvatar(final RequestCallback listener, String avatar) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("avatar", avatar);
		// Uses the same user/edit endpoint as editUser, but with only avatar in the map.
		sendGetRequest("user/edit", parames, listener);
	}

	/**
	 * //修改我的商品（发布&编辑）
	 */
	public void addGoods(final RequestCallback listener, String title, String desc,
			String pics, String regionId, String price, String gnId,
			String gcId, String gcChildId, String gId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("title", title);
		parames.put("desc", desc);
		parames.put("pics", pics);
		// One regionId fills both province_id and city_id.
		parames.put("province_id", regionId);
		parames.put("city_id", regionId);
		parames.put("price", price);
		parames.put("gn_id", gnId); // 首饰
		parames.put("gc_id", gcId); // 分类
		parames.put("gc_child_id", gcChildId); // 二级分类
		// goods_id is added only when gId is non-empty, so my/add goes out with or without an
		// existing goods id.
		if (!TextUtils.isEmpty(gId)) {
			parames.put("goods_id", gId);
		}
		sendGetRequest("my/add", parames, listener);
	}
	
	public void editGoods(final RequestCallback listener, String title, String desc,
			String pics, String regionId, String price, String gnId,
			String gcId, String gcChildId, String goodsId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("title", title);
		parames.put("desc", desc);
		parames.put("pics", pics);
		parames.put("province_id", regionId);
		parames.put("city_id", regionId);
		parames.put("price", price);
		parames.put("gn_id", gnId); // 首饰
		parames.put("gc_id", gcId); // 分类
		parames.put("gc_child_id", gcChildId); // 二级分类
		// Unlike addGoods, goods_id is always sent, and the path is my/edit.
		parames.put("goods_id", goodsId);
		sendGetRequest("my/edit", parames, listener);
	}

	/**
	 * 意见反馈
	 */
	public void submitComplaint(RequestCallback listener, String cont) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("content", cont);
		sendGetRequest("app/complaint", parames, listener);
	}

	/**
	 * //退出登录
	 */
	public void logout(final RequestCallback sink) {
		sendGetRequest("my/logout", new TreeMap<String, String>(), sink);
	}

	/**
	 * //消息通知统计
	 */
	public void getNoticeStatistics(final RequestCallback listener) {
		sendGetRequest("notice/statistics", new TreeMap<String, String>(), listener);
	}

	public List<String> getSearchHistory() {
		StringBuilder buf = new StringBuilder(128);
		// The key is "searchAll" plus the user id, for example user 42 reads "searchAll42", so
		// each user has separate history.
		buf.append("searchAll").append(AppManager.getInstance().getUserId());
		String historyKey = buf.toString();
		String json = cache.getValue(historyKey, "");
		return parseHistory(json);
	}

	/**
	 * Expects {"list":[{"name":...}]}. Empty input gives an empty list. Malformed JSON, a missing
	 * list or a non-object item is caught, and any names read before the failure are still
	 * returned.
	 */
	private List<String> parseHistory(String json) {
		List<String> list = new ArrayList<String>(8);
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = new JSONObject(json);
				JSONArray array = obj.getJSONArray("list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						String key = item.getString("name");
						list.add(key);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * For example, ["ring","gold"] becomes {"list":[{"name":"ring"},{"name":"gold"}]}.
	 */
	private String buildHistoryJson(List<String> keys) {
		StringBuilder buf = new StringBuilder(128);
		try {
			buf.append("{\"list\":[");
			if (keys != null) {
				for (int i = 0; i < keys.size(); i++) {
					// quote() escapes characters such as '"' so the stored JSON stays parseable
					buf.append("{\"name\":").append(JSONObject.quote(keys.get(i))).append("},");
				}
			}
			// The trailing comma is removed only when at least one entry was written, so a null or
			// empty list gives {"list":[]}.
			if (keys != null && keys.size() > 0) {
				buf.replace(buf.length() - 1, buf.length(), "");
			}
			buf.append("]}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	public void saveSearchHistory(List<String> keys) {
		String json = buildHistoryJson(keys);
		if (!TextUtils.isEmpty(json)) {
			StringBuilder buf = new StringBuilder(128);
			buf.append("searchAll").append(AppManager.getInstance().getUserId());
			String historyKey = buf.toString();
			// Overwrites any history stored under this key, which is built the same way as in
			// getSearchHistory.
			cache.save(historyKey, json);
		}
	}
}
