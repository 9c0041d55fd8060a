package tv.huan.unity.util;

import android.util.Base64;

public class Base64Utils {

    /**
     * 不换行，便于逐行上报
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
