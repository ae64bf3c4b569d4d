/*
 * Response whose data field holds a list of Comment records.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.model.goods.Comment;

import java.util.List;

/**
 *  comment list
 */
public class CommentListResponse extends BaseResponse {
    public List<Comment> data;
}
