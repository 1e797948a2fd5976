/*
 * Sends the current Firebase instance token with a customer id to a subscribe endpoint as query
 * parameters of a GET request, and logs the reply. It runs either as an AsyncTask, taking the
 * first Long passed to execute, or through a direct call to sendToken on the caller's thread. The
 * app id comes from AppConfig.
 */
package com.talrotra.vmmo.fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talrotra.vmmo.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FcmTokenSender extends AsyncTask<Long, Void, Void> {

  /**
   * Concatenates lines without their line breaks.
   */
  private String readStream(InputStream iStream) throws IOException {
    InputStreamReader inputStream = new InputStreamReader(iStream);
    StringBuilder sb = new StringBuilder();
    BufferedReader bufferedReader = new BufferedReader(inputStream);
    String nextLine = "";

    while ((nextLine = bufferedReader.readLine()) != null) {
      sb.append(nextLine);
    }

    return sb.toString();
  }

  @Override
  protected Void doInBackground(Long... customerId) {
    Log.d("FcmTokenSender", "Send fcm token async");
    sendToken(customerId[0]);
    return null;
  }

  /**
   * Sends nothing when either the token or the customer id is null.
   */
  protected void sendToken(Long customerId) {
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d("FcmTokenSender", "Token: " + refreshedToken + " customerId: " + customerId);

    if (refreshedToken != null && customerId != null) {
      String subscribeUrl = "http://apiserver.game.example/api/notification/subscribeAndroid?" +
        "app_id=" + AppConfig.getValue(AppConfig.ConfigKey.VK_OAUTH_PASSPORT_APP_ID) +
        "&customer_id=" + customerId + "&endpoint=" + refreshedToken;

      Log.d("FcmTokenSender", "subscribeUrl: " + subscribeUrl);

      HttpURLConnection httpClient = null;
      try {
        URL subscribeRequestUrl = new URL(subscribeUrl);
        httpClient = (HttpURLConnection) subscribeRequestUrl.openConnection();
        // getResponseCode opens the connection and sends the request; the body is read only for
        // HTTP 200, and only to be logged.
        int responseCode = httpClient.getResponseCode();

        if (HttpURLConnection.HTTP_OK == responseCode) {
          InputStream inputStream = httpClient.getInputStream();
          if (inputStream != null) {
            String serverResponse = readStream(inputStream);
            Log.d("FcmTokenSender", "Server response: " + serverResponse);
          }
        }
      }
      catch (Exception e) {
        httpClient.disconnect();
        Log.w("FcmTokenSender", "Error sending FirebaseInstanceId to URL: " + subscribeUrl);
      }
      finally {
        if (httpClient != null) {
          httpClient.disconnect();
        }
      }
    }
  }
}
