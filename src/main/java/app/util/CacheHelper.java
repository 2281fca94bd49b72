package app.util;

import android.content.Context;

import com.alibaba.fastjson2.JSON;

/**
 * Objects kept across launches under a key ("userCache", "app_cache_status", ...), stored as
 * JSON in their own SharedPreferences file.
 */
public class CacheHelper {

    private static final String FILE_NAME = "object_cache";

    public static void put(Context context, String key, Object value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value == null ? null : JSON.toJSONString(value)).apply();
    }

    /** The object stored under key, or null when there is none or it no longer parses. */
    public static <T> T getObject(Context context, String key, Class<T> cls) {
        String json = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) return null;
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
