/*
 * Writes device cookies into the shared WebView cookie store. A device cookie always goes to a
 * fixed domain. The home URL always gets the install source and screen width. MF builds also send
 * SDK level, screen class and scale, and on those builds the home device cookie is written only on
 * KitKat or newer. PtxWebViewClient calls setCookies again after a VK logout.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talrotra.vmmo.AppConfig.ConfigKey;

public class CookieHelper {
	public static void setCookies(Activity activity) {
		setCookie(activity, ".game.example", "ptxDevice=Android");

		final boolean mfBuild = DeviceInfo.isMfBuild(activity);
		final boolean kitKatOrNewer = isKitKatOrNewer();

		// MF builds set the ptxDevice cookie for the home URL only on KitKat or newer
		boolean setHomeDeviceCookie = true;
		if (mfBuild) {
			setHomeDeviceCookie = kitKatOrNewer;
			setCookie(activity, AppConfig.getValue(ConfigKey.URL_HOME), "ptxDeviceVersion="
					+ Build.VERSION.SDK_INT);
			setCookie(activity, AppConfig.getValue(ConfigKey.URL_HOME), "ptxScreenClass="
					+ DeviceInfo.getScreenClass(activity));
			setCookie(activity, AppConfig.getValue(ConfigKey.URL_HOME), "ptxScreenScale="
					+ DeviceInfo.getScreenScale(activity));
		}

		if (setHomeDeviceCookie) {
			setCookie(activity, AppConfig.getValue(ConfigKey.URL_HOME), "ptxDevice=Android");
		}

		setCookie(activity, AppConfig.getValue(ConfigKey.URL_HOME), "ptxInstallSrc="
				+ AppConfig.getValue(ConfigKey.INSTALLATION_SOURCE));
		setCookie(activity, AppConfig.getValue(ConfigKey.URL_HOME), "ptxScreenWidth="
				+ DeviceInfo.getScreenWidth(activity));
	}

	private static void setCookie(Context context, String url, String value) {
		// createInstance runs before each write so that getInstance().sync() has an instance to
		// use; sync then flushes the new cookie to storage.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(url, value);
		CookieSyncManager.getInstance().sync();
	}

	private static boolean isKitKatOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
