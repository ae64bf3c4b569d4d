/*
 * Builds and queues GET requests against the configured API. Each subclass method fills a TreeMap
 * of parameters and calls sendGetRequest, which signs the map, turns it into a URL-encoded query
 * and queues a Volley StringRequest. ErrorHandler checks the response before the caller's
 * RequestCallback sees it.
 */
package brirorio.com.brirorio.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.net.ApiConfig;
import brirorio.com.brirorio.net.VolleyRequestHelper;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class BaseDataManager {
	private static String logTag = BaseDataManager.class.getSimpleName();

	protected Context context;
	protected VolleyRequestHelper requestQueue;
	protected String tag;
	
	/**
	 * One map is shared by every request from this manager, and getHeaders hands it back directly
	 * rather than a copy.
	 */
	protected final TreeMap<String, String> headers = new TreeMap<String, String>();
	
	public BaseDataManager(Context context, String tag) {
		this.context = context;
		this.tag = tag;
		requestQueue = new VolleyRequestHelper(context, tag);
		headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public void sendGetRequest(final String path, TreeMap<String, String> parames, final RequestCallback listener) {
		StringBuilder buf = new StringBuilder();
		buf.append(ApiConfig.getBaseUrl());
		buf.append(path);
		buf.append("?");
		// Signing runs before the loop, so whatever it leaves in the map is what gets written into
		// the query.
		SignUtil.signParams(parames);
		for (String key : parames.keySet()) {
			buf.append(key).append("=");
			// A null value leaves "key=" with nothing after it and is set to "" in the map.
			// Replacing the value of an existing key does not disturb the keySet iteration.
			if (parames.get(key) == null) {
				parames.put(key, "");
			} else {
				try {
					buf.append(URLEncoder.encode(String.valueOf(parames.get(key)), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					throw new Error(e);
				}
			}
			buf.append("&");
		}
		// This drops the trailing "&". If the map is empty after signing, it drops the "?"
		// instead.
		buf.replace(buf.length() - 1, buf.length(), "");
		// URLEncoder already turns spaces in values into '+', so this only removes spaces from the
		// base URL, path or keys.
		String url = buf.toString().replaceAll(" ", ""); // remove space
		Logger.error(logTag, "getRequest path=" + path);
		
		StringRequest jsonRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// A null listener or an empty body ends here with no callback. Success
							// is reported as 200 only when ErrorHandler does not handle the
							// response itself.
							if (listener !=null && !TextUtils.isEmpty(response)) {
								Logger.error(logTag, " tagType=" + path + " response=" + response);
								if (!ErrorHandler.handleResponseError(context, response)) {
									listener.onResponse(path, 200, response);
								}
							}
						} catch (Exception e) {
							// -601 marks an exception thrown while handling a response, including
							// one thrown by the listener.
							listener.onFailure(path, -601, "" + e.getMessage());
							Logger.error(logTag, "Exception:-601 " + e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handleNetworkError(context, path, listener, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		jsonRequest.setTag(path);
		requestQueue.addToRequestQueue(jsonRequest);
	}

}
