/*
 * Address record with its id and latitude and longitude as strings, plus the isChoose selection
 * flag.
 */
package brirorio.com.brirorio.model.goods;

import brirorio.com.brirorio.model.BaseModel;

/**
 * address
 */
public class Address extends BaseModel {
    public String address;
    public String ga_address_id;
    public String ga_lat;
    public String ga_lng;
    public boolean isChoose;
}
