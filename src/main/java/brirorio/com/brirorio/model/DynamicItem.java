/*
 * Pairs an int type code with an untyped payload held as Object.
 */
package brirorio.com.brirorio.model;

public class DynamicItem extends BaseModel{
    public int dynamicType;
    public Object info;
}
