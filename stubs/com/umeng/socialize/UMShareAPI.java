package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the share SDK's entry point (the SDK can't be had here). A share opens Android's
 * own share sheet (ACTION_SEND) with the title as subject and the text and link as the message.
 * The sheet's result, handed back through onActivityResult, answers the listener: RESULT_OK is
 * a success, anything else a cancel; no app to take the share is an error.
 */
public class UMShareAPI {
    /**
     * Request code of the share sheet; within 16 bits, as support activities require.
     */
    public static final int REQUEST_SHARE = 0x5348;

    private static UMShareAPI instance;

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * action.platform never picks the target app here; it is only handed back to the listener. A
     * second share started before the first result comes back replaces the pending listener, so
     * the first listener is never called.
     */
    public void doShare(Activity activity, ShareAction action, UMShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(action.title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, action.title);
        }
        StringBuilder message = new StringBuilder();
        for (String part : new String[]{action.title, action.text, action.targetUrl}) {
            if (!TextUtils.isEmpty(part)) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append(part);
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, message.toString());

        pendingPlatform = action.platform;
        pendingListener = listener;
        try {
            activity.startActivityForResult(Intent.createChooser(send, "分享"), REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            pendingListener = null;
            if (listener != null) {
                listener.onError(action.platform, e);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || pendingListener == null) {
            return;
        }
        UMShareListener listener = pendingListener;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(pendingPlatform);
        } else {
            listener.onCancel(pendingPlatform);
        }
    }
}
