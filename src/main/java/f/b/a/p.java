package f.b.a;

import com.alibaba.fastjson2.JSON;

import java.util.List;

/**
 * Obfuscated name of fastjson's JSON; hands each call on to fastjson2 (only the members the data
 * layer calls).
 */
public final class p {
    private p() {
    }

    /** parseArray */
    public static <T> List<T> m(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    /** parseObject */
    public static <T> T d(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /** toJSONString */
    public static String l(Object object) {
        return JSON.toJSONString(object);
    }
}
