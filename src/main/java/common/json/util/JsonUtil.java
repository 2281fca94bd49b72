package common.json.util;

import com.alibaba.fastjson2.JSON;

import java.util.List;

/**
 * JSON text to objects, with fastjson2 like the rest of the app.
 */
public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    public static <T> List<T> parseArray(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }
}
