/*
 * A seller's goods list, together with a seller count as a string and the seller's UserInfo.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.model.goods.Goods;

import java.util.List;

/**
 * seller goods list
 */
public class SellerGoodsResponse extends BaseResponse {
    public List<Goods> list;
    public String seller_count;
    public UserInfo seller_info;
}
