/*
 * Tag model with id, name and city; GOODS_TAG_ID_ALL is a shared static, non-final id string.
 */
package brirorio.com.brirorio.goods;

import brirorio.com.brirorio.model.BaseModel;

public class GoodsTag extends BaseModel {
    public static String GOODS_TAG_ID_ALL = "-2";
    public String goods_tag_id;
    public String tag_name;
    public String city_id;
}
