// Stand-in for Firebase's messaging service: started by the host with a message in the intent's
// extras ("from", the data pairs, an optional notification body), it hands on a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Never called here, unlike in Firebase.
     */
    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Map<String, String> data = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.equals(EXTRA_NOTIFICATION_BODY)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        String body = extras.getString(EXTRA_NOTIFICATION_BODY);
        onMessageReceived(new RemoteMessage(extras.getString("from"), data,
                body == null ? null : new RemoteMessage.Notification(body)));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
