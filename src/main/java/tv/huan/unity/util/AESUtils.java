package tv.huan.unity.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 加密，统计上报使用；密钥与统计服务端共用
 */
public class AESUtils {

    /**
     * 默认密钥（32 字节），可用系统属性 stats.aes.key 替换
     */
    public static final String DEFAULT_KEY = "tvunity-stats-aes256-key-0123456";
    public static final String KEY_PROPERTY = "stats.aes.key";
    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @param content 明文
     * @param key     密钥，为 null 时使用内置密钥
     * @return 密文，出错时返回 null
     */
    public static byte[] Aes256Encode(String content, String key) {
        if (key == null) {
            key = System.getProperty(KEY_PROPERTY, DEFAULT_KEY);
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(content.getBytes(UTF_8));
        } catch (Exception e) {
            Log.e("AESUtils", "Aes256Encode error", e);
            return null;
        }
    }
}
