/*
 * Response whose data field holds a list of GroupActivity entries.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.community.GroupActivity;

import java.util.List;

/**
 * activity list
 */
public class ItemListResponse extends BaseResponse {

    public List<GroupActivity> data;
}
