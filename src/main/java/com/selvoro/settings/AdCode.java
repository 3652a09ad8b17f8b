/*
 * Holds ad network identifiers and targeting settings as public static fields that other code
 * reads by name. None of them is final, so any code can reassign them at runtime.
 */
package com.selvoro.settings;

import com.selvoro.marketing.BrightRoll;

/*
 * Ad codes hardcoded into the .apk.
 */
public class AdCode {	
	public static String ADMOB_ID = "YOUR_ADMOB_BANNER_ID";
	public static String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static String ADX_ID = "YOUR_ADX_BANNER_ID";
	public static String ADX_INTERSTITIAL = "YOUR_ADX_INTERSTITIAL_ID";
	public static String VIDEOAD_PROVIDER_BLACKLIST = "";
	
	public static String YUME_ADSERVERURL = "http://plg1.yumenetworks.com/";
	public static String YUME_DOMAINID = "YOUR_YUME_DOMAIN_ID";
	public static String YUME_QSPARAMS = "pubchannel=talkingcat";
	
	/* for BrightRoll ads */
	public static int BRIGHTROLL = 0; // placeholder BrightRoll publisher ID
	public static int BRIGHTROLL_TABLET = 0; // placeholder BrightRoll tablet publisher ID
	/**
	 * These three fields refer to the same arrays as the constants they are set from; no copy is
	 * made, so changing an element through either name affects both.
	 */
	public static String[] BRIGHTROLL_APPCATEGORIES = BrightRoll.KIDS_APPCATEGORIES;
	public static String[] BRIGHTROLL_SECTIONCATEGORIES = BrightRoll.KIDS_SECTIONCATEGORIES;
	public static String[] BRIGHTROLL_PAGECATEGORIES = BrightRoll.KIDS_PAGECATEGORIES; 
	
	/* for VIEWSTER ads */
	public static String VIEWSTER_PARTNER_ID = "YOUR_VIEWSTER_PARTNER_ID";
	public static String VIEWSTER_GENRE = "android_business";
	
	/* other ad networks */
	public static String ADCOLONY = "YOUR_ADCOLONY_APP_ID",
			ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID",
			VUNGLE = "YOUR_VUNGLE_APP_ID",
			APPLIFIER = "YOUR_APPLIFIER_GAME_ID",
			TREMOR = "YOUR_TREMOR_APP_ID",
			AMAZON = "YOUR_AMAZON_APP_KEY",
			INMOBI = "YOUR_INMOBI_APP_ID";
}
