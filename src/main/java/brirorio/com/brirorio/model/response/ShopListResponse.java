/*
 * Response that lists GoodsTag entries under the list key instead of data.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.goods.GoodsTag;

import java.util.List;

/**
 * tag list
 */


public class ShopListResponse extends BaseResponse {
    public List<GoodsTag> list;


}
