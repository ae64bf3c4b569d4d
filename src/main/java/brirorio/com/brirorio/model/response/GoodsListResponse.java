/*
 * Has two Goods list fields, list and data, so a payload under either key is read.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.model.goods.Goods;

import java.util.List;

/**
 * goods list
 */
public class GoodsListResponse extends BaseResponse {
    public List<Goods> list;
    public List<Goods> data;
}
