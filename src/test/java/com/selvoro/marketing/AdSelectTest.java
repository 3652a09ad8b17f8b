/*
 * Robolectric tests of AdSelect: its constructor alone must fill folders under files/ad_media with
 * the bundled ad images, getAdvert must pick a file from there, and it must skip campaigns whose
 * target app is already installed. Each test builds a fresh AdSelect on the test application
 * context.
 */
package com.selvoro.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdSelectTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aBannerIsPickedFromTheCacheBuiltOfTheBundledAds() {
		AdSelect.Advert advert = new AdSelect(context).getAdvert(AdSelect.BANNER);
		File file = new File(advert.getFilepath());
		assertTrue(file.isFile() && file.length() > 0);
		assertEquals(new File(context.getFilesDir(), "ad_media/banners/" + advert.getFilename()), file);
		// A banner's file name starts with its target package followed by _b_x, so getAPK can be
		// read off the name.
		assertTrue(advert.getFilename().startsWith(advert.getAPK() + "_b_x"));
	}

	@Test
	public void theCacheNamesEachAdByItsTargetKindAndNumber() {
		new AdSelect(context);
		// Each folder holds legacy entries with no package plus one campaign; _ip_ and _il_ tell
		// portrait and landscape interstitials apart.
		assertNames("banners", "legacy_b_x\\d+\\.jpg", "com\\.selvoro\\.soundboard\\.zoo_b_x\\d+\\.jpg");
		assertNames("interstitials", "legacy_ip_x\\d+\\.jpg", "legacy_il_x\\d+\\.jpg",
				"com\\.selvoro\\.soundboard\\.baum\\.FartSoundBoard_ip_x\\d+\\.jpg");
	}

	@Test
	public void interstitialsFitTheOrientation() {
		AdSelect adSelect = new AdSelect(context);
		// Twenty draws in the default portrait orientation must all be portrait interstitials.
		for (int i = 0; i < 20; i++) {
			assertTrue(adSelect.getAdvert(AdSelect.INTERSTITIAL).getFilename().contains("_ip_"));
		}
		// In landscape only the legacy landscape interstitial fits, so the pick is fixed.
		RuntimeEnvironment.setQualifiers("+land");
		assertTrue(adSelect.getAdvert(AdSelect.INTERSTITIAL).getFilename().startsWith("legacy_il_"));
	}

	@Test
	public void anInstalledTargetIsNeverPickedAndNothingLeftGivesNull() {
		PackageInfo zoo = new PackageInfo();
		zoo.packageName = "com.selvoro.soundboard.zoo";
		// With the banner campaign's target installed, only legacy banners may be chosen; twenty
		// draws make a random slip likely to show.
		shadowOf(context.getPackageManager()).installPackage(zoo);
		AdSelect adSelect = new AdSelect(context);
		for (int i = 0; i < 20; i++) {
			assertEquals("legacy", adSelect.getAdvert(AdSelect.BANNER).getAPK());
		}

		// Emptying the banner folder leaves nothing to choose, and getAdvert must then return
		// null.
		for (File banner : new File(context.getFilesDir(), "ad_media/banners").listFiles()) {
			banner.delete();
		}
		assertNull(adSelect.getAdvert(AdSelect.BANNER));
	}

	private void assertNames(String folder, String... patterns) {
		String[] names = new File(context.getFilesDir(), "ad_media/" + folder).list();
		// Counting first stops an extra, unmatched file from passing.
		assertEquals(patterns.length, names.length);
		Set<String> matched = new HashSet<String>();
		for (String name : names) {
			for (String pattern : patterns) {
				if (name.matches(pattern)) {
					matched.add(pattern);
				}
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList(patterns)), matched);
	}
}
