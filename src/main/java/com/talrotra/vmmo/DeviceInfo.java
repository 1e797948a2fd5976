/*
 * Reads package and display facts that feed the WebView user agent and the device cookies. Screen
 * class buckets the pixel width. Screen scale divides the width in dp by that class, so both
 * values come from the same display metrics.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.talrotra.vmmo.AppConfig.ConfigKey;

public class DeviceInfo {

	public static String getUserAgent(Activity activity) {
		final String installationSource = AppConfig.getValue(ConfigKey.INSTALLATION_SOURCE);
		// Example: version code 57 on a 720 px wide screen at density 2.0 gives Version=57,
		// Screen.Class=640 and Screen.Scale=0.5625, because 720 / 2.0 = 360 dp and 360 / 640 =
		// 0.5625.
		return String
		.format("Talrotra-Custom-Client:Device=Android-Game=%s-Version=%d-Screen.Class=%d-Screen.Density=320-Screen.Scale=%s-Hints=None-Animation=false-InstallationSource=%s-FriendInviteWay=ShareAction",
				"MF", getVersionCode(activity), getScreenClass(activity),
				getScreenScale(activity), installationSource);
	}

	public static boolean isMfBuild(Context context) {
		// MF builds are recognised only by this package-name prefix, and CookieHelper and
		// MainActivity branch on the result.
		final String androidPrefix = "com.talrotra.mf";
		return context.getApplicationContext().getPackageName().startsWith(androidPrefix);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	private static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A lookup of the app's own package that fails becomes an unchecked failure instead of
			// returning 0.
			throw new IllegalStateException("Can't get version code");
		}
		return versionCode;
	}

	// Return screen class defined by the screen width in pixels: 640, 480 or 240
	public static int getScreenClass(Activity activity) {
		final int width = getScreenWidth(activity);
		int screenClass;
		// Example: 720 px gives 640, 540 px gives 480 and 320 px gives 240. The boundary widths
		// 640 and 480 belong to the higher class.
		if (width < 640) {
			if (width >= 480) {
				screenClass = 480;
			} else {
				screenClass = 240;
			}
		} else {
			screenClass = 640;
		}
		return screenClass;

	}

	// Return screen scale: width in density-independent pixels divided by the screen class
	public static float getScreenScale(Activity activity) {
		final int screenClass = getScreenClass(activity);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		final int screenWidth = displaymetrics.widthPixels;
		final float pixelDensity = displaymetrics.density;
		// Example: 1080 px at density 3.0 is 360 dp, and with class 640 the scale is 0.5625.
		final float screenWidthInDp = screenWidth / pixelDensity;
		return screenWidthInDp / screenClass;
	}

}
