package brirorio.com.brirorio.util2;

import android.content.Context;

import com.android.volley.VolleyError;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.util.cleanup.CacheCleaner;

public class ErrorHandler {
	
	/**
	 * Handles an error in http request.
	 */
	public static void handleNetworkError(Context context, String tag, RequestCallback callback,
			VolleyError volleyError) {
		// -602: no network, -611: any other request failure
		int errorCode = -611;
        String errorMsg;
		// Only device connectivity picks the code and message; the error object is not inspected.
		// Nothing is reported when callback is null.
		if (!NetworkUtil.isNetworkAvailable(context)) {
            errorCode = -602;
            errorMsg = context.getResources().getString(R.string.tips_net_not_available_error);
        }else{
            errorMsg = context.getResources().getString(R.string.tips_net_uniform_error);
        }
        if (callback != null) {
            callback.onFailure(tag, errorCode, errorMsg);
        }
	}

    /**
     * Handles the generic request error codes.
     * @return true if the code is one of them
     */
    public static boolean handleErrorCode(Context context, int errorCode, Object errorData) {
        boolean handled = false;
        // Returns true only for these two codes.
        if (errorCode == -611 || errorCode == -602) {
            handled = true;
            if (errorCode != -602 && errorCode != -611 && errorData != null) {
                ToastUtil.showCustomToastText(context,""+ errorData.toString());
            }
        }
        return handled;
    }

    /**
     * Checks every reply before it is delivered.
     * @return true if the reply was handled here and must not reach the caller
     */
    public static boolean handleResponseError(Context context, String body) {
        return handleLoginExpired(context, body);
    }

    /**
     * Handle login expired.
     * @return true if the response reports an expired login
     */
    public static boolean handleLoginExpired(Context context, Object data) {
        // data must be a String, or the cast throws. JSON that cannot be parsed yields null, so
        // the method returns false.
        BaseResponse baseResponse = GsonUtil.getInstance().fromJson((String) data, BaseResponse.class);
        if (baseResponse != null && (baseResponse.code == 10006 || baseResponse.code == 10007 || baseResponse.code == 2 || baseResponse.code == 3 || baseResponse.code == 10008)) {
            // The server message is shown first, then caches are cleared and the login screen is
            // started.
            ToastUtil.showCustomToastText(context,""+ baseResponse.msg);
            CacheCleaner.clearAllCaches(context);

            LoginActivity.startNewTask(context);

            return true;
        }

        return false;
    }
}
