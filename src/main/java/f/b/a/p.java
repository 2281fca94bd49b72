package f.b.a;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Obfuscated name of fastjson2's {@link JSON} as the app calls it; hands on to JSON:
 * c = parseObject(text, type), d = parseObject(text, class), e = toJSON, h = parseObject(text),
 * l = toJSONString, m = parseArray(text, class).
 */
public final class p {
    private p() {
    }

    public static <T> T c(String text, Type type) {
        return JSON.parseObject(text, type);
    }

    public static <T> T d(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static Object e(Object value) {
        return JSON.toJSON(value);
    }

    public static JSONObject h(String text) {
        return JSON.parseObject(text);
    }

    public static String l(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> List<T> m(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}
