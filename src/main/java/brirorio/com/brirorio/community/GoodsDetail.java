/*
 * Data model for a goods detail view: id, name, description and price as strings, its image list,
 * and a list of group activities with a count.
 */
package brirorio.com.brirorio.community;

import java.util.List;
import brirorio.com.brirorio.model.BaseModel;
import brirorio.com.brirorio.model.goods.GoodsImage;

public class GoodsDetail extends BaseModel {

    public String goods_id;
    public String goods_name;
    public String goods_desc;
    public String goods_price;
    public List<GoodsImage> goods_img_info;
    public String appoint_count;
    public List<GroupActivity> appoint_list;
}
