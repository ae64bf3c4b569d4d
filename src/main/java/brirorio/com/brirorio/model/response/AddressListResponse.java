/*
 * Response whose data field holds a list of Address entries.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.model.goods.Address;

import java.util.List;

// address list
public class AddressListResponse extends BaseResponse{
    public List<Address> data;
}
