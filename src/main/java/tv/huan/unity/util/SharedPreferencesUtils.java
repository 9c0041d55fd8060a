/*
 * Static helpers that read and write typed values in one private preferences file named after the
 * App class, opened from the application context when the class loads. Writes use commit, so they
 * finish on disk before returning. The long, int and String setters first compare with the stored
 * value and skip the write when nothing would change. Two pairs of methods keep fixed keys for the
 * interaction and VOD close flags.
 */
package tv.huan.unity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import tv.huan.unity.App;

public class SharedPreferencesUtils {

	static SharedPreferences mShare = App.getContext().getSharedPreferences(App.class.getSimpleName(), Context.MODE_PRIVATE);

	public static void putLong(String key, long value) {
		// Writes only when the stored value, or -1 if the key is absent, differs from value.
		long tmp = mShare.getLong(key, -1);
		if (tmp != value) {
			Editor edit = mShare.edit();
			edit.putLong(key, value);
			edit.commit();
		}
	}

	public static long getLong(String key, long defValue) {
		return mShare.getLong(key, defValue);
	}

	public static void putString(String key, String value) {
		String tmp = mShare.getString(key, "");
		// Skips the write only when a non-empty stored string equals value, so an empty or absent
		// entry is always rewritten.
		if (!TextUtils.isEmpty(tmp) && tmp.equals(value))
			return;
		Editor edit = mShare.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getString(String key, String defValue) {
		return mShare.getString(key, defValue);
	}

	public static void putInt(String key, int value) {
		int tmp = mShare.getInt(key, -1);
		if (tmp != value) {
			Editor edit = mShare.edit();
			edit.putInt(key, value);
			edit.commit();
		}
	}

	public static int getInt(String key, int defValue) {
		return mShare.getInt(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		Editor edit = mShare.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public static Boolean getBoolean(String key, boolean defValue) {
		return mShare.getBoolean(key, defValue);
	}

	public static void setInteractionCloseState(boolean b) {
		Editor edit = mShare.edit();
		edit.putBoolean("interaction_msg",b);
		edit.commit();
	}

    public static boolean isInteractionClosed(){
		return mShare.getBoolean("interaction_msg", false);
	}


	public static void setVodCloseState(boolean b) {
		Editor edit = mShare.edit();
		edit.putBoolean("vod_msg",b);
		edit.commit();
	}

	public static boolean isVodClosed(){
		return mShare.getBoolean("vod_msg", false);
	}
}
