/*
 * One goods image entry; is_default holds TYPE_IMG_DEFULT (1) or TYPE_IMG_NO_DEFULT (0).
 */
package brirorio.com.brirorio.model.goods;

import brirorio.com.brirorio.model.BaseModel;

public class GoodsImage extends BaseModel {
    public static int TYPE_IMG_DEFULT = 1;
    public static int TYPE_IMG_NO_DEFULT = 0;

    public String goods_img;
    public int is_default;      // 1  default:  0  non-default
}
