/*
 * Logs each refreshed token and passes the static customerId to FcmTokenSender.sendToken directly,
 * so the request runs on the callback's thread.
 */
package com.talrotra.vmmo.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  /**
   * While this is null, a token refresh sends nothing.
   */
  public static Long customerId = null;

  @Override
  public void onTokenRefresh() {

    //Getting registration token
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    //Displaying token on logcat
    Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

    new FcmTokenSender().sendToken(customerId);
  }
}
