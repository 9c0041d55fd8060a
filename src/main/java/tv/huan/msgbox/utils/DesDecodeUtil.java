/*
 * Symmetric DES helpers in which each call builds a fresh Cipher from the same key setting.
 * encrypt returns Base64 text and decrypt reverses it, so decrypt(encrypt(s)) gives back s while
 * the key property is unchanged.
 */
package tv.huan.msgbox.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 消息内容的 DES 加解密（DES/ECB/PKCS5Padding，密文用 Base64 表示）。
 * 密钥与推送服务器共用：系统属性 msgbox.des.key，未设置时为 DEFAULT_KEY（取 UTF-8 的前 8 字节）。
 */
public class DesDecodeUtil {

	public static final String KEY_PROPERTY = "msgbox.des.key";

	public static final String DEFAULT_KEY = "msgbox01";

	private static Cipher getCipher(int mode) throws Exception {
		// The key is read on every call, so changing the system property affects the next encrypt
		// or decrypt.
		String key = System.getProperty(KEY_PROPERTY, DEFAULT_KEY);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encrypt(String data) throws Exception {
		byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(
				data.getBytes("UTF-8"));
		return new String(Base64.encode(bytes), "US-ASCII");
	}

	public static String decrypt(String data) throws Exception {
		byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(
				Base64.decode(data.trim().getBytes("US-ASCII")));
		return new String(bytes, "UTF-8");
	}

}
