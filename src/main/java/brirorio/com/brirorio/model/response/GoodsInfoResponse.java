/*
 * Response that carries one GroupActivity object in its data field.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.community.GroupActivity;

/**
 * single group activity
 */
public class GoodsInfoResponse extends BaseResponse {
    public GroupActivity data;
}
