/*
 * Wraps the default shared preferences of MainActivity.gl_context in typed getters and setters, so
 * every call works only once that context is set. Writes use commit and are therefore synchronous,
 * and integers are stored as decimal strings.
 */
package com.quasavik.app;

import android.preference.PreferenceManager;

import com.quasavik.app.RssReader.LogHandler;

public class SettingPreferences {

	public static final String KEY_FIRST_LAUNCH = "FIRST_LAUNCH";
	public static final String KEY_FONTS_SIZE = "FONTS_SIZE";
	public static final String KEY_APP_USERNAME = "APP_USERNAME";

	/**
	 * Returns the stored string, or an empty string when the key is absent or the read fails.
	 */
	public static String getSharedPreferences(String key) {
		String value = "";
		try {
			value = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.gl_context)
					.getString(key, "");
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Read then write: returns the stored flag (true when the key is absent), then stores value;
	 * on failure it returns false. With value false, the first call returns true and every later
	 * call false.
	 */
	public static boolean getSharedPreferences(final String key,boolean value) {
		boolean result = false;
		try {
			result = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.gl_context)
					.getBoolean(key, true);
			setSharedPreferences(key,value);
		} catch (Exception e) {
			LogHandler.log(e);
			result = false;
		}

		return result;
	}
	
	public static void setSharedPreferences(String key , boolean value) {
		try {
			PreferenceManager
					.getDefaultSharedPreferences(MainActivity.gl_context).edit()
					.putBoolean(key, value).commit();
		} catch (Exception e) {
			LogHandler.log(e);
		}
	}
	
	/**
	 * Stores the int as a string, e.g. 1 becomes "1", so it has to be read back with the string
	 * getter.
	 */
	public static void setSharedPreferences(String key , int value) {
		try {
			PreferenceManager
					.getDefaultSharedPreferences(MainActivity.gl_context).edit()
					.putString(key, value+"").commit();
		} catch (Exception e) {
			LogHandler.log(e);
		}
	}

	public static void setSharedPreferences(String key, String value) {
		PreferenceManager
				.getDefaultSharedPreferences(MainActivity.gl_context).edit()
				.putString(key, value).commit();

	}
	
	public static void clearSharedPreferences() {
		PreferenceManager.getDefaultSharedPreferences(MainActivity.gl_context).edit().clear().commit();
	}
}
