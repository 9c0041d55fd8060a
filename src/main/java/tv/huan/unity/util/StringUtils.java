/*
 * String helpers that substitute a default for null or empty text and percent-encode or decode
 * text as UTF-8.
 */
package tv.huan.unity.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtils {
    final static String TAG = "StringUtils";

    public static String getDefault(String str,String defalutTxt ) {
        return TextUtils.isEmpty(str) ? defalutTxt : str;
    }
    public static String setURLDecoder(String str){
        // Stays empty if the charset is reported unsupported, so callers get an empty string
        // instead of an exception.
        String urlStr = "";
        try {
            urlStr = URLDecoder.decode(str, "UTF-8");
            Log.i(TAG, "setURLDecoder："+urlStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlStr;
    }
    public static String setURLEncoder(String str){
        String urlStr = "";
        try {
            // Charset names match case-insensitively, so this resolves to UTF-8; spaces are
            // encoded as plus signs.
            urlStr = URLEncoder.encode(str, "Utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlStr;
    }
}
