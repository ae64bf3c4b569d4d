package brirorio.com.brirorio.util2;

import com.a.a.e;

/**
 * The instance and the parser are each created on first use and then reused.
 */
public class GsonUtil {

    private static GsonUtil instance;
    private static e gson;
    private static e getGson() {
        if (gson == null)
            gson = new e();
        return gson;
    }

    public static GsonUtil getInstance() {
        if (instance == null) {
            instance = new GsonUtil();
        }
        return instance;
    }

    // Returns null when the string cannot be parsed
    public <T> T fromJson(String jsonString, Class<T> clazz) {
        Object t = null;
        try {
            t = getGson().a(jsonString, clazz);
        } catch (Exception ignored) {
        }
        return (T) t;
    }
}
