/*
 * Wraps goods, favorite, comment, appointment, "my" and notice endpoints in small methods. Each
 * one builds a fresh TreeMap and passes it with a relative path to sendGetRequest, and results
 * come back through the caller's RequestCallback, keyed by that path. Optional arguments are left
 * out of the map when empty, while required ones are put in as given, so a null one reaches the
 * query as an empty value. Every endpoint, including those that add or delete, goes out as a GET.
 * A shared instance is normally reached through getInstance.
 */
package brirorio.com.brirorio.data;

import android.content.Context;
import android.text.TextUtils;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.callback.RequestCallback;

import java.util.TreeMap;

public class GoodsDataManager extends BaseDataManager {
	private static String logTag = GoodsDataManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call and reused after that. The constructor stays public,
	 * so other instances can still be made.
	 */
	private static GoodsDataManager instance;
	public String ruleUrl = "web/rule";
	public String ruleBuyUrl = "web/rule_buy";
	public String agreeUrl = "web/agree";
	
	public static GoodsDataManager getInstance() {
		if (instance == null) {
			// Uses the context from AppManager and an empty tag for the request helper.
			instance = new GoodsDataManager(AppManager.getInstance().getContext(), "");
		}
		return instance;
	}

	public GoodsDataManager(Context context, String tag) {
		super(context, tag);
	}
	
	public void getBanner(final RequestCallback listener) {
		// Passes an empty map, so the query holds only what signing adds, if anything.
		TreeMap<String, String> parames = new TreeMap<String, String>();
		sendGetRequest("slide/banner", parames, listener);
	}
	
	/**
	 * //获取首页标签列表
	 */
	public void getIndexTag(final RequestCallback listener, String cityId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		// city_id is optional: null or empty leaves it out instead of sending "city_id=".
		// getRecommendIndex, searchTag and getGoodsRecommend follow the same rule.
		if (!TextUtils.isEmpty(cityId)) {
			parames.put("city_id", cityId);
		}
		sendGetRequest("index/tag", parames, listener);
	}
	
	/**
	 * //获取首页推荐列表
	 */
	public void getRecommendIndex(final RequestCallback listener, String cityId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		if (!TextUtils.isEmpty(cityId)) {
			parames.put("city_id", cityId);
		}
		sendGetRequest("index/recommand", parames, listener);
	}
	
	/**
	 *商品列表筛选
	 */
	public void searchGoods(final RequestCallback listener, String keyword, String sort,
			String gcId, String gcChildId, String gnId, long lowestPrice,
			long highestPrice, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		if (!TextUtils.isEmpty(keyword)) {
			parames.put("keyword", keyword);
		}
		// An empty sort falls back to "1", so the server always gets a sort key.
		if (TextUtils.isEmpty(sort)) {
			parames.put("sort", "1");
		} else {
			parames.put("sort", sort);
		}
		if (!TextUtils.isEmpty(gcId)) {
			parames.put("gc_id", gcId);
		}
		if (!TextUtils.isEmpty(gcChildId)) {
			parames.put("gc_child_id", gcChildId);
		}
		if (!TextUtils.isEmpty(gnId)) {
			parames.put("gn_id", gnId);
		}
		// A long turned into a string is never empty, so both price bounds are always sent. A
		// price of 0 goes out as "0" and is not left out.
		if (!TextUtils.isEmpty(""+lowestPrice)) {
			parames.put("lowest_price", ""+lowestPrice);
		}
		if (!TextUtils.isEmpty(""+highestPrice)) {
			parames.put("highest_price", ""+highestPrice);
		}
		// Paging is always sent. For example, page 2 with pageSize 20 adds page=2 and pagesize=20,
		// and the TreeMap writes keys in sorted order, so gc_id comes before keyword, which comes
		// before page.
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("search/glist", parames, listener);
	}
	
	/**
	 * 获取推荐搜索标签列表
	 */
	public void searchTag(final RequestCallback listener, String cityId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		if (!TextUtils.isEmpty(cityId)) {
			parames.put("city_id", cityId);
		}
		sendGetRequest("search/tag", parames, listener);
	}
	
	/**
	 * 获取商品分类列表
	 */
	public void getCategoryList(final RequestCallback listener) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		sendGetRequest("cat/glist", parames, listener);
	}
	
	/**
	 * 获取首饰列表
	 */
	public void getNecklaceList(final RequestCallback listener) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		sendGetRequest("necklace/glist", parames, listener);
	}
	
	/**
	 * //获取商品详情
	 */
	public void getGoodsDetail(final RequestCallback listener, String goodsId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		// goods_id is put even when null, and sendGetRequest then sends it as an empty value.
		parames.put("goods_id", goodsId);
		sendGetRequest("goods/detail", parames, listener);
	}
	
	/**
	 * 获取推荐商品列表(商品详情)
	 */
	public void getGoodsRecommend(final RequestCallback listener, String cityId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		if (!TextUtils.isEmpty(cityId)) {
			parames.put("city_id", cityId);
		}
		sendGetRequest("goods/recommand", parames, listener);
	}
	
	/**
	 * 添加收藏
	 */
	public void addFavorite(final RequestCallback listener, String goodsId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		// Unlike getGoodsDetail, an empty goodsId drops the key entirely, so the request goes out
		// without goods_id; removeFavorite does the same.
		if (!TextUtils.isEmpty(goodsId)) {
			parames.put("goods_id", goodsId);
		}
		sendGetRequest("fav/add", parames, listener);
	}

	/**
	 * 移除收藏
	 */
	public void removeFavorite(final RequestCallback listener, String goodsId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		if (!TextUtils.isEmpty(goodsId)) {
			parames.put("goods_id", goodsId);
		}
		sendGetRequest("fav/del", parames, listener);
	}
	
	/**
	 * 商品评论列表
	 */
	public void getGoodsComments(final RequestCallback listener, String goodsId, String page, String pageSize) {
		// page and pageSize arrive as strings and are passed through unchanged, unlike the int
		// paging of the other list calls.
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("goods_id", goodsId);
		parames.put("page", page);
		parames.put("pagesize", pageSize);
		sendGetRequest("comment/glist", parames, listener);
	}
	
	/**
	 * //获取收藏商品列表
	 */
	public void getFavoriteList(final RequestCallback listener, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("page", ""+page);
		parames.put("pagesize", ""+pageSize);
		sendGetRequest("fav/glist", parames, listener);
	}
	
	/**
	 * 获取用户公开发布的商品列表(商品详情)
	 */
	public void getSellerGoodsList(final RequestCallback listener, String sellerId,	int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("page", ""+page);
		parames.put("pagesize", ""+pageSize);
		parames.put("seller_id", sellerId);
		sendGetRequest("goods/tlist", parames, listener);
	}
	
	/**
	 * 新增评论
	 */
	public void addComment(final RequestCallback listener, String goodsId,
			String content, String to_user_id, String to_comment_id) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		// goods_id and content are always put. to_user_id and to_comment_id are each added only
		// when non-empty.
		parames.put("goods_id", goodsId);
		parames.put("content", content);
		if (!TextUtils.isEmpty(to_user_id)) {
			parames.put("to_user_id", to_user_id);
		}
		if (!TextUtils.isEmpty(to_comment_id)) {
			parames.put("to_comment_id", to_comment_id);
		}
		// The comment text travels in the GET query, so sendGetRequest URL-encodes it into the
		// URL.
		sendGetRequest("comment/add", parames, listener);
	}
	
	/**
	 * //删除评论
	 */
	public void deleteComment(final RequestCallback listener, String commentId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("comment_id", commentId);
		sendGetRequest("comment/del", parames, listener);
	}
	
	/**
	 * //获取预约地址列表
	 */
	public void getAppointAddresses(final RequestCallback listener, String gcId,
			String cityId, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		// gc_id and city_id are always put here, even when empty, unlike the optional city_id of
		// the tag and recommend lists.
		parames.put("gc_id", gcId);
		parames.put("city_id", cityId);
		parames.put("page", ""+ page);
		parames.put("pagesize", ""+pageSize);
		sendGetRequest("appoint/address", parames, listener);
	}
	
	/**
	 * //新增预约
	 */
	public void addAppointment(final RequestCallback listener, String goodsId,
			String sellerId, long time, String addressId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("goods_id", goodsId);
		parames.put("seller_id", sellerId);
		// The time is sent as plain decimal text with no conversion, for example 1500 becomes
		// ga_time=1500.
		parames.put("ga_time", "" + time);
		parames.put("ga_address_id", addressId);
		sendGetRequest("appoint/add", parames, listener);
	}

	/**
	 * Takes the same parameters as addAppointment plus ga_id, and sends them to appoint/edit.
	 */
	public void editAppointment(final RequestCallback listener, String gaId,
			String goodsId, String sellerId, long time, String addressId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("ga_id", gaId);
		parames.put("goods_id", goodsId);
		parames.put("seller_id", sellerId);
		parames.put("ga_time", "" + time);
		parames.put("ga_address_id", addressId);
		sendGetRequest("appoint/edit", parames, listener);
	}

	/**
	 * //删除预约
	 */
	public void deleteAppointment(final RequestCallback listener, String gaId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("ga_id", gaId);
		sendGetRequest("appoint/del", parames, listener);
	}

	/**
	 * //获取我的预约列表
	 */
	public void getMyAppointments(final RequestCallback listener, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("my/appoint", parames, listener);
	}
	
	/**
	 * //获取我的发布列表
	 */
	public void getMyPublished(final RequestCallback listener, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("my/pub", parames, listener);
	}

	/**
	 * //获取买家预约列表
	 */
	public void getBuyerAppointments(final RequestCallback listener, String gaId,
			int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		// gaId is always put alongside the paging values, even when empty.
		parames.put("ga_id", gaId);
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("my/buyer_appoint", parames, listener);
	}
	
	/**
	 * //获取商品卖家预约列表
	 */
	public void getSellerAppointments(final RequestCallback listener, String goodsId,
			int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("goods_id", goodsId);
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("my/seller_appoint", parames, listener);
	}

	/**
	 * //更新预约状态
	 */
	public void updateAppointmentStatus(final RequestCallback listener, String gaId,
			String gaStatus) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("ga_id", gaId);
		// The status string is passed as given, and no check on its value happens here.
		parames.put("ga_status", gaStatus);
		sendGetRequest("my/status", parames, listener);
	}
	
	/**
	 * 获取卖出商品列表
	 */
	public void getSoldList(final RequestCallback listener, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("my/sold", parames, listener);
	}
	
	/**
	 * 获取买入商品列表
	 */
	public void getBoughtList(final RequestCallback listener, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("my/buy", parames, listener);
	}
	
	
	/**
	 * Sends only goods_id to my/lantern and reports back through the listener like the other
	 * calls.
	 */
	public void shineGoods(final RequestCallback listener, String goodsId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("goods_id", goodsId);
		sendGetRequest("my/lantern", parames, listener);
	}

	/**
	 * 删除我的商品
	 */
	public void deleteMyGoods(final RequestCallback listener, String goodsId) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("goods_id", goodsId);
		sendGetRequest("my/del", parames, listener);
	}
	
	/**
	 * 评论通知列表
	 */
	public void getCommentNotices(final RequestCallback listener, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("notice/comment_list", parames, listener);
	}
	
	/**
	 * 收藏通知列表
	 */
	public void getFavNotices(final RequestCallback listener, int page, int pageSize) {
		TreeMap<String, String> parames = new TreeMap<String, String>();
		parames.put("page", "" + page);
		parames.put("pagesize", "" + pageSize);
		sendGetRequest("notice/fav_list", parames, listener);
	}
}
