/*
 * Response that wraps a single GoodsDetail object in its data field.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.community.GoodsDetail;

/**
 * detail response
 */
public class DetailResponse extends BaseResponse {
    public GoodsDetail data;
}
