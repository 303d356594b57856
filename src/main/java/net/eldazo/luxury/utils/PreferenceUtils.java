/*
 * Static wrapper over one private SharedPreferences file named "luxury", with typed get and commit
 * pairs plus key removal. init must run before any other method, because every method goes through
 * the static field that init sets.
 */
package net.eldazo.luxury.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and login state, in one SharedPreferences file that MyApplication opens.
 */
public class PreferenceUtils {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("luxury", Context.MODE_PRIVATE);
	}

	public static void commitString(String key, String value) {
		// commit writes to storage before it returns, so a read right after it sees the value. Its
		// boolean result is ignored.
		preferences.edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		// Gives defValue when the key is absent. If the key was stored under another type,
		// SharedPreferences throws ClassCastException.
		return preferences.getString(key, defValue);
	}

	public static void commitInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void commitBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void removeKey(String key) {
		preferences.edit().remove(key).commit();
	}
}
