/*
 * Response carrying a list of GoodsCategory items, the same type that AppManager.setCategories
 * accepts.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.goods.GoodsCategory;

import java.util.List;

/**
 * category list
 */
public class CategoryListResponse extends BaseResponse {
    public List<GoodsCategory> data;
}
