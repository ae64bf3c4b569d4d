package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.goods.GoodsSubCategory;

import java.util.List;

public class BannerListResponse extends BaseResponse {
    /**
     * Same element type that AppManager holds as necklaces.
     */
    public List<GoodsSubCategory> data;
}
