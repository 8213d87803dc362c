/*
 * Stores the core's string settings in the SharedPreferences given at construction. getString
 * returns null for an absent key, and every write calls commit, which saves to disk before
 * returning.
 */
package com.ralverio.evolution.driveclub.android.core_spi;

import android.content.SharedPreferences;

import net.alvilia.driveclub.mobile_core.PreferencesProvider;

public class PreferencesProviderImpl extends PreferencesProvider {

	private SharedPreferences mPreferenceStorage;
	
	public PreferencesProviderImpl(SharedPreferences preferenceStorage) {
		mPreferenceStorage = preferenceStorage;
	}
	
	@Override
	public String getString(String key) {
		
		return mPreferenceStorage.getString(key, null);
	}

	@Override
	public void putString(String key, String value) {

		SharedPreferences.Editor editor = mPreferenceStorage.edit();
		editor.putString(key, value);
		editor.commit();
	}

	@Override
	public void remove(String key) {
		
		SharedPreferences.Editor editor = mPreferenceStorage.edit();
		// SharedPreferences treats putting null as removing the key.
		editor.putString(key, null);
		editor.commit();
	}
}
