/*
 * Holds the app's data folder path, which stays null until AppManager.init assigns it.
 */
package brirorio.com.brirorio.application;

public final class AppConstants {
    public static String dataDir;
}
