/*
 * Response that wraps one Goods record in its data field.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.model.goods.Goods;

/**
 * one goods
 */
public class GoodsResponse extends BaseResponse {
    public Goods data;
}
