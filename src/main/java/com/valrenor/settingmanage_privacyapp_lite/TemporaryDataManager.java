package com.valrenor.settingmanage_privacyapp_lite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small key/value store, kept in a shared preference file. Every use is wrapped in
 * connectDB and closeDB; closeDB commits what was set. Unset keys read false, 0 and "".
 */
public class TemporaryDataManager {

	private static final String PREFS_NAME = "temporary_data";

	private Context mCtx;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public TemporaryDataManager(Context ctx) {
		this.mCtx = ctx;
	}

	public void connectDB() {
		preferences = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public void closeDB() {
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		editor.putInt(key, value).commit();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void setString(String key, String value) {
		editor.putString(key, value).commit();
	}
}
