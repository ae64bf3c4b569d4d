/*
 * Response whose data field holds a list of FavoriteItem entries.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.community.FavoriteItem;

import java.util.List;

/**
 * favorite list
 */
public class EntityListResponse extends BaseResponse {
    public List<FavoriteItem> data;
}
