/*
 * Response that carries one MessageSummary object in its data field.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.community.MessageSummary;

/**
 * message summary
 */

public class SingleDataResponse extends BaseResponse {
    public MessageSummary data;

}
