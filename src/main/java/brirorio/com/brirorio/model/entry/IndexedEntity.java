/*
 * Wraps a Comment together with an int index, so its position travels with it.
 */
package brirorio.com.brirorio.model.entry;

import brirorio.com.brirorio.model.BaseModel;
import brirorio.com.brirorio.model.goods.Comment;

public class IndexedEntity extends BaseModel {
    public Comment entity;
    public int index;
}
