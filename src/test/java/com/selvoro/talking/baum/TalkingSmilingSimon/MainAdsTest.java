/*
 * Tests of Main's advertising. The web ad page must be requested only with a network, on the main
 * thread, with UserInfos' query plus an ad_type. The page's client must keep links on the ad host
 * inside the view and hand other links to an ACTION_VIEW intent. The in-app campaign image must
 * appear after about seven seconds and ask before opening its market link. Each test uses
 * MainHost.start and its until loop, as the ad work runs through posts to the main looper.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class MainAdsTest extends MainHost {
	/**
	 * The host that the tests expect the ad page and its own links to use.
	 */
	static final String AD_HOST = "http://talkingsmilingsimon.android.ads.example";

	/** Tells on which thread the page was loaded, as a WebView only takes calls on its own. */
	@Implements(WebView.class)
	public static class ThreadWebView extends ShadowWebView {
		/**
		 * Volatile because loadUrl may run on another thread than the test that reads it.
		 */
		static volatile Thread loadedOn;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Records the caller before delegating, so the usual shadow still records the URL.
			loadedOn = Thread.currentThread();
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = ThreadWebView.class)
	public void withANetworkTheWebAdLoadsWithTheAppsParameters() throws Exception {
		start();
		WebView webView = main.findViewById(R.id.WebViewAdMain3);
		// Waits up to six seconds of real time for any load at all.
		assertTrue(until(() -> shadowOf(webView).getLastLoadedUrl() != null, 6000));
		assertEquals(Looper.getMainLooper().getThread(), ThreadWebView.loadedOn);
		// The query comes from UserInfos.UserParams in its fixed order, with ad_type appended
		// last; version 1.0 and language en are what the test build reports.
		assertEquals(AD_HOST + "/android/ad/talking/ad_inside.pl?package=com.selvoro.talking.baum.TalkingSmilingSimon"
				+ "&version=1.0&language=en&sdk=" + Build.VERSION.SDK_INT + "&ad_type=ad9",
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void withoutANetworkNoAdLoads() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the test puts the device offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		WebView webView = main.findViewById(R.id.WebViewAdMain3);
		// Five seconds with no load is taken as proof that none will come.
		assertFalse(until(() -> shadowOf(webView).getLastLoadedUrl() != null, 5000));
	}

	@Test
	public void theAdClientKeepsItsOwnHostAndShowsOrHidesThePage() {
		start();
		// Drains the Info intent of a first start, so the null check below sees only what the
		// client starts.
		shadowOf(main).getNextStartedActivity(); // Info on the first start
		WebView webView = main.findViewById(R.id.WebViewAdMain3);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A link on the ad host returns true and loads in the same view, starting no activity.
		assertTrue(client.shouldOverrideUrlLoading(webView, AD_HOST + "/next.pl"));
		assertEquals(AD_HOST + "/next.pl", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Any other host also returns true, but the link goes to an ACTION_VIEW intent instead of
		// the view.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://shop.example/app"));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/app", view.getDataString());

		// A finished page is shown with an animation; a load error hides it with GONE, so it takes
		// no space.
		client.onPageFinished(webView, AD_HOST + "/next.pl");
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertNotNull(webView.getAnimation());
		client.onReceivedError(webView, -2, "no host", AD_HOST + "/next.pl");
		assertEquals(View.GONE, webView.getVisibility());
	}

	@Test
	public void theFirstCampaignShowsAfterSevenSecondsAndYesOpensItsLink() throws Exception {
		start();
		shadowOf(main).getNextStartedActivity(); // Info on the first start
		ImageView adIntern = main.findViewById(R.id.ImageViewMainAdIntern);
		// Eight seconds covers the seven-second delay plus looper slack.
		assertTrue(until(() -> adIntern.getVisibility() == View.VISIBLE, 8000));
		assertEquals(Options.AD_INTERN_POOL[0], shadowOf(adIntern.getDrawable()).getCreatedFromResId());

		adIntern.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Get Soundboard Zoo from the market?", shadowOf(dialog).getMessage().toString());
		// The dialog's button work is posted to the main looper, hence the idle; the negative
		// button must start nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		adIntern.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Options.AD_INTERN_LINK[0], market.getDataString());
	}
}
