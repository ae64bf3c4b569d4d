/*
 * Title, text, link and image URL for sharing; Serializable with a fixed serialVersionUID.
 */
package brirorio.com.brirorio.share;

import java.io.Serializable;

public class ShareInfo implements Serializable{
    private static final long serialVersionUID = 20456570461312L;
	public String title;
	public String text;
	public String url;
	public String imageurl;
}
