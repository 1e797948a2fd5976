/*
 * Turns incoming Firebase data messages into system notifications that open BillingActivity.
 * onMessageReceived hands messages with a data map to handleDataMessage, which reads title, body
 * and mark. It logs an analytics event and shows a notification only when NotificationPrefs allows
 * it. Payloads that have only a notification part are just logged.
 */
package com.talrotra.vmmo.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talrotra.tanks.R;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.notifications.AnalyticsLogger;
import com.talrotra.vmmo.notifications.NotificationPrefs;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  private void showNotification(String title, String messageBody, String mark) {

    Bundle bundle = new Bundle();
    bundle.putString("mark", mark);

    // The mark is passed as an extra named "mark"; CLEAR_TOP finishes the activities above an
    // existing BillingActivity instead of adding another one.
    Intent intent = new Intent(this, BillingActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtras(bundle);

    // Request code 0 with UPDATE_CURRENT means each new notification replaces the extras of the
    // previous pending intent, and ONE_SHOT lets that intent fire only once.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            ;

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    //IMPLEMENT ONLY FOR Oreo
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel mChannel = new NotificationChannel(
              getString(R.string.default_notification_channel_id),
              "Новости игры",
              importance
      );
      notificationManager.createNotificationChannel(mChannel);
    }

    // With a fixed id of 0, each new notification replaces the one still shown.
    int notificationId = 0;

    notificationManager.notify(notificationId, notificationBuilder.build());
  }

  private void handleDataMessage(RemoteMessage message) {

    // A missing key gives null, which goes unchanged to the notification and to the analytics
    // call.
    String title = message.getData().get("title");
    String body = message.getData().get("body");
    String mark = message.getData().get("mark");

    if (NotificationPrefs.isNotificationsEnabled(this)) {
      AnalyticsLogger.logEvent(this, AnalyticsLogger.NotificationEvent.NOTIFICATION_RECEIVED, mark);

      showNotification(title, body, mark);
    }
    else {
      AnalyticsLogger.logEvent(this, AnalyticsLogger.NotificationEvent.NOTIFICATION_DISABLED_RECEIVED, mark);
    }
  }

  @Override
  public void onDeletedMessages() {
    Log.d("MyFirebaseMsgService", "Message del");
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Log.d("MyFirebaseMsgService", "From: " + message.getFrom());

    // Check if message contains a data payload.
    if (message.getData().size() > 0) {
      Log.d("MyFirebaseMsgService", "Message data payload: " + message.getData());
      handleDataMessage(message);
    }

    // Check if message contains a notification payload.
    if (message.getNotification() != null) {
      Log.d("MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
    }
  }
}
