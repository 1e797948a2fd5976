/*
 * Sends a notification-related event to Firebase Analytics, using the enum constant's name as the
 * event name and the caller's mark as its only string parameter.
 */
package com.talrotra.vmmo.notifications;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
	public static enum NotificationEvent { 
		NOTIFICATION_RECEIVED,
		NOTIFICATION_OPENED,
		NOTIFICATION_DISABLED_RECEIVED
	}
	
	public static final void logEvent(Context context, NotificationEvent event, String mark){
		Bundle params = new Bundle();
		params.putString("mark", mark);
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		mFirebaseAnalytics.logEvent(event.toString(), params);
	}

}
