/*
 * Data model for one favorite entry: id, time, viewed flag, comment id and text, plus the linked
 * user and goods records.
 */
package brirorio.com.brirorio.community;

import brirorio.com.brirorio.model.BaseModel;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.UserInfo;

public class FavoriteItem extends BaseModel {
	public String add_time;
	public String fav_id;
	public boolean is_view;
	public String comment_id;
	public UserInfo user_info;
	public String content;
	public Goods goods_info;
	
}
