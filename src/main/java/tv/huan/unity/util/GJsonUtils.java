/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package tv.huan.unity.util;

import com.google.gson.Gson;

public class GJsonUtils {

    private static final Gson gson = new Gson();

    public static String Object2Json(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * 解析失败时返回 null
     */
    public static Object json2Object(String json, Class<?> cls) {
        try {
            // Any exception, a syntax error included, becomes null, so a caller cannot tell bad
            // JSON from JSON that is null.
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Log.e("GJsonUtils", "json2Object error:" + e);
            return null;
        }
    }
}
