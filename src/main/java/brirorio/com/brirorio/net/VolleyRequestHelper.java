/*
 * A process-wide Volley queue, created and started by the first helper constructed. Each helper
 * instance only carries a tag, which it stamps on the requests it submits, so one owner's requests
 * can be told apart by tag.
 */
package brirorio.com.brirorio.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One request queue for the process, on HttpURLConnection; requests are tagged with the helper's
 * tag when they carry none.
 */
public class VolleyRequestHelper {
    private static RequestQueue requestQueue;
    private final String tag;

    public VolleyRequestHelper(Context context, String tag) {
        this.tag = tag;
        // Only the first helper's context picks the cache directory. Later constructors reuse the
        // running queue.
        if (requestQueue == null) {
            File cacheDir = new File(context.getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
    }

    public void addToRequestQueue(Request<?> request) {
        // A tag the caller already set is kept.
        if (request.getTag() == null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }
}
