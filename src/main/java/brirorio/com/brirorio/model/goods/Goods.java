/*
 * Goods record filled from the server: names, price as a string, int counts, location and category
 * ids, a status string, nested images, and the seller's and buyer's UserInfo.
 */
package brirorio.com.brirorio.model.goods;

import brirorio.com.brirorio.model.BaseModel;
import brirorio.com.brirorio.model.response.UserInfo;

import java.util.List;

/**
 * goods
 */
public class Goods extends BaseModel {
    /**
     * Values compared against is_fav: NO is 0, YES is 1 and MYSELF is -1.
     */
    public static int TYPE_FAV_NO = 0;
    public static int TYPE_FAV_YES = 1;
    public static int TYPE_FAV_MYSELF = -1;

    public String goods_id;
    public String goods_name;
    public String goods_desc;
    public int goods_num;
    public String goods_img;
    public String goods_price;
    public String gc_id;
    public int love_count;
    public String seller_id;
    public String province;
    public String city;
    public String gc_name;
    public String gn_name;
    public String is_shine;
    public String gc_child_id;
    public int is_fav;          // one of TYPE_FAV_*
    public String goods_status;
    public String buyer_id;
    public String add_time;
    public int comment_count;
    public int view_count;
    public String city_id;
    public String gn_id;

    /**
     * Images of this goods item; each entry's is_default marks whether it is the default image.
     */
    public List<GoodsImage> goods_img_info;
    public UserInfo seller_info;
    public UserInfo buyer_info;
}
