/*
 * Single static lookup that yields the backend's base URL, with a local default when the property
 * is unset.
 */
package brirorio.com.brirorio.net;

/**
 * The backend's address, from the system property "api.base.url"; paths are appended to it, so
 * it ends with "/".
 */
public class ApiConfig {

    public static String getBaseUrl() {
        String url = System.getProperty("api.base.url", "http://localhost:8080/");
        return url.endsWith("/") ? url : url + "/";
    }
}
