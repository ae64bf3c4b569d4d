/*
 * Data model for one topic: time, title, content and the author's nicename and login.
 */
package brirorio.com.brirorio.community;

import brirorio.com.brirorio.model.BaseModel;

public class Topic extends BaseModel {
    public String add_time;
    public String title;
    public String content;
    public String user_nicename;
    public String user_login;
}
