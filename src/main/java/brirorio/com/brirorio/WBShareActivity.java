/*
 * Inherits all Weibo share callback handling from WBShareCallBackActivity unchanged and adds
 * nothing.
 */
package brirorio.com.brirorio;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
