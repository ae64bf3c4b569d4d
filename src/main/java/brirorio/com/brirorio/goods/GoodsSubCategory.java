/*
 * Flat category entry with id, name, description and a selection flag, isChoose.
 */
package brirorio.com.brirorio.goods;

import brirorio.com.brirorio.model.BaseModel;

public class GoodsSubCategory extends BaseModel {
        public String gn_id;
        public String gn_name;
        public String gn_desc;
        public boolean isChoose;
}
