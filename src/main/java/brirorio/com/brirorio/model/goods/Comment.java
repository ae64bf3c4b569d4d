/*
 * Comment record holding text, an id, a time string, master_uid, and the UserInfo of both the
 * author and the user it is addressed to.
 */
package brirorio.com.brirorio.model.goods;

import brirorio.com.brirorio.model.BaseModel;
import brirorio.com.brirorio.model.response.UserInfo;

/**
 * comment
 */
public class Comment extends BaseModel {

    public String content;
    public String comment_id;
    public String add_time;
    public UserInfo user_info;
    public String master_uid;
    public UserInfo to_user_info;
}
