/*
 * Text content with two position indexes, a main one and a secondary one.
 */
package brirorio.com.brirorio.model;

public class ContentItem extends BaseModel{

    public String content;
    public int mainIndex;
    public int secondIndex;
}
