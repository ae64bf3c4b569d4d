package brirorio.com.brirorio.util2;

import com.google.gson.Gson;

public class GsonUtil {

    private static GsonUtil instance;
    private static Gson gson;
    private static Gson getGson() {
        if (gson == null)
            gson = new Gson();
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
        // Any parse exception is swallowed and null is returned, which ErrorHandler's login check
        // tests for.
        T t = null;
        try {
            t = getGson().fromJson(jsonString, clazz);
        } catch (Exception ignored) {
        }
        return t;
    }
}
