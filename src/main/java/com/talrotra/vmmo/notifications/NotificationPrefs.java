/*
 * Stores and reads one notifications-enabled flag in a private shared-preferences file; both
 * methods must use the same file name and key.
 */
package com.talrotra.vmmo.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefs {
	public static void setNotificationsEnabled(Context context, boolean isEnabled) {
		SharedPreferences sharedPref = context.getSharedPreferences("applicationPrefecences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean("KEY_NOTIFICATIONS", isEnabled);
		// commit writes before returning; its boolean success result is not checked.
		edit.commit();
	}
	
	public static final boolean isNotificationsEnabled(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("applicationPrefecences",
				Context.MODE_PRIVATE);
		// Defaults to true, so notifications count as enabled until they are set to false.
		return sharedPref.getBoolean("KEY_NOTIFICATIONS", true); 
	}

}
