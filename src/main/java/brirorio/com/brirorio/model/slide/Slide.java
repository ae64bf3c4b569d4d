/*
 * Slide entry with a sort key, picture, URL and id; slide_cid holds one of the four
 * TYPE_SLIDE_CID_* codes.
 */
package brirorio.com.brirorio.model.slide;

import brirorio.com.brirorio.model.BaseModel;

/**
 * slide item
 */
public class Slide extends BaseModel {
    /**
     * Codes for slide_cid, numbered 1 to 4: URL, GOOD, GOOD_CLASSIFY and GOOD_SEARCH.
     */
    public static int TYPE_SLIDE_CID_URL = 1;
    public static int TYPE_SLIDE_CID_GOOD = 2;
    public static int TYPE_SLIDE_CID_GOOD_CLASSIFY = 3;
    public static int TYPE_SLIDE_CID_GOOD_SEARCH = 4;

    public String slide_sort;
    public String slide_pic;
    public int slide_cid;// one of TYPE_SLIDE_CID_*
    public String slide_url;
    public String slide_id;
}
