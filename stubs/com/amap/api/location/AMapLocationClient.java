package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the location SDK's client (a device can't be had here). The fix comes from the
 * settings "location.city" and "location.province" (system properties): once started, the
 * listener hears it on the main thread, then again every interval until stopped.
 */
public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (started && listener != null) {
                handler.postDelayed(this, option.interval);
                listener.onLocationChanged(new AMapLocation(System.getProperty("location.city", ""),
                        System.getProperty("location.province", "")));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /**
     * The key is dropped in this stub, unlike the location SDK, where this sets the API key its
     * location service is called with.
     */
    public static void setApiKey(String key) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
