/*
 * Stores in a private preferences file whether the app is being launched for the first time. The
 * constructor opens the file and creates one editor, and every later write reuses that editor.
 */
package com.melmetia.mta.subwaytimeforandroid;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
	// Shared preferences file name
	private static final String PREF_NAME = "firstRunPerf1";
	private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch1";

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	public PrefManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public void setFirstTimeLaunch(boolean isFirstTime) {
		editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
		// commit writes to disk synchronously before it returns, so the flag is already stored
		// when a caller moves on.
		editor.commit();
	}

	public boolean isFirstTimeLaunch() {
		// Falls back to true while the key has never been written, so a fresh install or cleared
		// app data counts as a first launch.
		return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
	}
}
