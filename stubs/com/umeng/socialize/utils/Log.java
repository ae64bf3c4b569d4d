package com.umeng.socialize.utils;

/**
 * Stand-in for the share SDK's log helper (the SDK can't be had here): writes to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
