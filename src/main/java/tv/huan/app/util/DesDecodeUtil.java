/*
 * Wraps the message box SDK's DES decrypt so callers get plain text or null instead of an
 * exception.
 */
package tv.huan.app.util;

import tv.huan.unity.util.Log;

/**
 * 解开消息盒子转来的消息：与 SDK 用同一个 DES 密钥（tv.huan.msgbox.utils.DesDecodeUtil）。
 */
public class DesDecodeUtil {

    private static final String TAG = "DesDecodeUtil";

    /**
     * @return 解密后的 MessBody JSON，解不开时为 null
     */
    public static String handleMessage(String message) {
        try {
            // A null or malformed message fails inside decrypt, is logged below, and yields null.
            return tv.huan.msgbox.utils.DesDecodeUtil.decrypt(message);
        } catch (Exception e) {
            Log.e(TAG, "decrypt message error " + e);
            return null;
        }
    }
}
