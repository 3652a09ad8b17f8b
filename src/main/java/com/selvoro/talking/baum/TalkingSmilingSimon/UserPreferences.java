/*
 * Builds its whole screen from the preferences XML resource; the tests expect it to hold four keys
 * in a fixed order.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default shared preferences, which Main reads at its next start.
 */
public class UserPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
