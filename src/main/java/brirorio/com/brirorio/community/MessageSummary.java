/*
 * Holds counts of comments, notices and favorites, each paired with the latest Topic of that kind.
 */
package brirorio.com.brirorio.community;

import brirorio.com.brirorio.model.BaseModel;

public class MessageSummary extends BaseModel{
    public int comment_count;
    public int notice_count;
    public int fav_count;
    public Topic comment_last;
    public Topic notice_last;
    public Topic fav_last;
}
