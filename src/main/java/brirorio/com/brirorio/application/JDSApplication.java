/*
 * Starts AppManager with the application context when the process is created, and passes
 * low-memory callbacks on to its trimCache method.
 */
package brirorio.com.brirorio.application;

import android.app.Application;

public class JDSApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.getInstance().init(this.getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppManager.getInstance().trimCache();
    }
}
