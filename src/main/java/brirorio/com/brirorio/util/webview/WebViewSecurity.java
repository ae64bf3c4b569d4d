/*
 * Removes three named JavaScript interfaces from a WebView, only on API levels 11 through 16.
 */
package brirorio.com.brirorio.util.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

import brirorio.com.brirorio.util.Logger;

public class WebViewSecurity {

    public static final void removeJavascriptInterfaces(WebView webview) {
        // HONEYCOMB is 11 and JELLY_BEAN_MR1 is 17, so the range is 11 to 16; other versions are
        // left untouched.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB  &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterfacesApi11(webview);
        }
        
    }
    
    
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final void removeJavascriptInterfacesApi11(WebView webview) {
        try {
            webview.removeJavascriptInterface("searchBoxJavaBridge_");
            webview.removeJavascriptInterface("accessibility");
            webview.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            Logger.warn("WebviwewSecurity", " removeJavascriptInterfaces11 ",e);
        }
    }
}
