/*
 * Global build settings; AppManager.init picks its logging levels by comparing current with REL.
 */
package brirorio.com.brirorio.env;

public class AppEnvironment {

    public static EnvType current = EnvType.REL;
    public static boolean debug = false;

}
