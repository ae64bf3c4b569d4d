/*
 * User profile, login and token fields; it extends BaseResponse, so msg, status and code are read
 * too, and AppManager rebuilds it from cached JSON.
 */
package brirorio.com.brirorio.model.response;

public class UserInfo extends BaseResponse {
    public String uid;
    public String user_nicename;
    public String user_desc;
    public String sex;
    public String avatar;
    public String ga_count;
    public String user_login;
    public String login_time;
    public String user_token;
    public String user_status;


}
