/*
 * Tests of Main's menu and buttons, of the UserPreferences screen, and of how two preferences
 * change Main: the Volume level and the campaign switch. Values set through UserPreferences'
 * Preference objects are written to the default preferences, so each Main built afterwards reads
 * them.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuAndPreferencesTest extends MainHost {

	@Test
	public void eachMenuItemAndButtonStartsWhatItNames() {
		start();
		shadowOf(main).getNextStartedActivity(); // Info on the first start
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The menu must hold exactly the three items tried below.
		assertEquals(3, menu.size());

		main.onOptionsItemSelected(menu.findItem(R.id.menu_more));
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:\"Example Publisher\"", more.getDataString());
		main.onOptionsItemSelected(menu.findItem(R.id.menu_info));
		assertStarted(Info.class);
		main.onOptionsItemSelected(menu.findItem(R.id.menu_preferences));
		assertStarted(UserPreferences.class);

		main.findViewById(R.id.ImageViewMainInfo).performClick();
		assertStarted(Info.class);
		main.findViewById(R.id.ImageViewMainPreferences).performClick();
		assertStarted(UserPreferences.class);
	}

	@Test
	public void userPreferencesShowsTheFourPreferencesThatMainReads() {
		// setupActivity runs the full lifecycle, so the screen is already built from XML.
		PreferenceScreen screen = Robolectric.setupActivity(UserPreferences.class).getPreferenceScreen();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			keys.add(screen.getPreference(i).getKey());
		}
		// The keys must appear in exactly this order.
		assertEquals(Arrays.asList("VoiceSensity", "VoiceListen", "AdInternShow", "Volume"), keys);
	}

	@Test
	public void aLowVolumeIsRaisedUnlessUserPreferencesSetsALevel() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0);
		// Create alone is enough, so the volume must be set inside onCreate.
		Robolectric.buildActivity(Main.class).create();
		// Fourteen is high enough to be left unchanged.
		assertEquals(14, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		Robolectric.buildActivity(Main.class).create();
		// A level of 2 is raised to 80% of the music maximum: 15 * 80 / 100 = 12.
		assertEquals(15 * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		UserPreferences preferences = Robolectric.setupActivity(UserPreferences.class);
		((ListPreference) preferences.findPreference("Volume")).setValue("4");
		// Once Volume holds a value, Main sets exactly that level, here 4, even though 2 was
		// raised before.
		Robolectric.buildActivity(Main.class).create();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void campaignsSwitchedOffInUserPreferencesStayHidden() throws Exception {
		UserPreferences preferences = Robolectric.setupActivity(UserPreferences.class);
		((CheckBoxPreference) preferences.findPreference("AdInternShow")).setChecked(false);
		start();
		View adIntern = main.findViewById(R.id.ImageViewMainAdIntern);
		// Eight seconds would cover the seven-second campaign delay, so staying hidden means the
		// switch is obeyed.
		assertFalse(until(() -> adIntern.getVisibility() == View.VISIBLE, 8000));
	}

	private void assertStarted(Class<?> activity) {
		// Each call takes the next started intent, so assertStarted calls must follow the order of
		// the clicks.
		assertEquals(activity.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
