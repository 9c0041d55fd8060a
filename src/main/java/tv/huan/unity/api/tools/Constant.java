/*
 * Holds the API endpoint; non-final, so reassigning it redirects later posts.
 */
package tv.huan.unity.api.tools;

public class Constant {
    /**
     * 接口地址, 不带结尾的 "/"
     */
    public static String DEFAULT_URL = "http://epg.example/api";
}
