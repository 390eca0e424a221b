/*
 * Stand-in for the Cocos2d-x engine's helper, holding only its user-default store. Values are
 * kept for real in the application's SharedPreferences, so they persist between starts.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
	private static final String PREFS_NAME = "Cocos2dxUserDefault";
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static SharedPreferences getPreferences() {
		return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringForKey(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static int getIntegerForKey(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static void setStringForKey(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void setIntegerForKey(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}
}
