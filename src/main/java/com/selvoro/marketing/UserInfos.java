/*
 * Builds the text that describes the running app and device to ad code. UserParams yields a URL
 * query of package name, version name, language and SDK level, appending each pair through
 * addParam, which puts '&' only between pairs. getOwnAppsInstalled scans every installed package
 * for the fixed prefix.
 */
package com.selvoro.marketing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * What the ad pages and the ad choice are told about the app and the device.
 */
public class UserInfos {
	private static final String OWN_PACKAGES = "com.selvoro.";

	/**
	 * The ad page's query: URL-encoded key=value pairs joined with '&'.
	 */
	public static StringBuilder UserParams(Context context) {
		// Stays empty if the package manager cannot find this package, so the query then carries
		// version= with no value.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// no version known
		}

		StringBuilder params = new StringBuilder();
		addParam(params, "package", context.getPackageName());
		addParam(params, "version", versionName);
		addParam(params, "language", Locale.getDefault().getLanguage());
		addParam(params, "sdk", String.valueOf(Build.VERSION.SDK_INT));
		return params;
	}

	private static void addParam(StringBuilder params, String key, String value) {
		if (params.length() > 0) {
			params.append("&");
		}
		try {
			// Only the value is encoded, since the keys are fixed words; a version of '1.0 beta'
			// would be sent as version=1.0+beta.
			params.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
	}

	/**
	 * The package names of the maker's apps installed on the device, separated by commas.
	 */
	public static String getOwnAppsInstalled(Context context) {
		StringBuilder installed = new StringBuilder();
		for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
			if (packageInfo.packageName.startsWith(OWN_PACKAGES)) {
				// Each name is followed by a comma, so two matches give 'a,b,' with a trailing
				// comma, and no match gives an empty string.
				installed.append(packageInfo.packageName).append(",");
			}
		}
		return installed.toString();
	}
}
