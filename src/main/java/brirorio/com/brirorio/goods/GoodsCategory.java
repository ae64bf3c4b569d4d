/*
 * Category tree node: child_cat holds nested categories of the same type, and isChoose carries a
 * selection flag.
 */
package brirorio.com.brirorio.goods;

import java.util.List;
import brirorio.com.brirorio.model.BaseModel;

public class GoodsCategory extends BaseModel {
    public String gc_id;
    public String gc_name;
    public String gc_parent_id;
    public List<GoodsCategory> child_cat;
    public boolean isChoose;
}
