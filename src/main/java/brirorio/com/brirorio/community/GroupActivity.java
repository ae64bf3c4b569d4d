/*
 * Goods model extended with one group activity's id, start and end times, status, address,
 * coordinates and counts, all held as strings.
 */
package brirorio.com.brirorio.community;

import brirorio.com.brirorio.model.goods.Goods;

public class GroupActivity extends Goods {

    public String ga_id;
    public String ga_start_time;
    public String ga_end_time;
    public String ga_status;
    public String ga_address_id;
    public String ga_lat;
    public String ga_lng;
    public String ga_address;
    public String appoint_agree_count;
    public String appoint_count;

}
