/*
 * Posts each purchase to a verification endpoint on a background AsyncTask and reports which ones
 * the server answered. verifyPurchases runs sendWithRetries for each purchase in order, and each
 * run calls sendPurchase up to three times. buildUrl takes the address from the purchase's d()
 * through PayloadBuilder.extractGatewayUrl and falls back to a fixed address. Results reach
 * onPostExecute on the main thread, which hands the answered purchases, or an empty signal, to the
 * PurchaseListener given at construction.
 */
package com.talrotra.vmmo.billing.gateway;

import android.os.AsyncTask;
import android.util.Log;

import com.talrotra.vmmo.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.a.a.a.b.g;
import org.json.JSONArray;

public final class PaymentGatewayClient {

  private PurchaseListener listener;

  public PaymentGatewayClient(PurchaseListener listener) {
    this.listener = listener;
  }

  private int sendPurchase(g purchase) {
    HttpURLConnection httpClient = null;

    Log.i("PaymentGateway", "IAB data: " + purchase.f());
    Log.i("PaymentGateway", "IAB sign: " + purchase.g());

    URL url = buildUrl(purchase);

    Log.i("PaymentGateway", "Connect to: " + url.toString());

    // -100 means no usable answer. It stays when the connection fails, the HTTP code is not 200 or
    // parsing throws; otherwise it becomes the status of the first JSON object in the reply.
    int result = -100;
    OutputStream outputStream = null;

    try {
      httpClient = (HttpURLConnection) url.openConnection();
      // The body is f() in UTF-8 and g() goes in the X-Talrotra-Digest header; the fixed streaming
      // length must equal the number of bytes written.
      byte[] outputData = purchase.f().getBytes("UTF-8");
      httpClient.setDoOutput(true);
      httpClient.setDoInput(true);
      httpClient.setRequestProperty("X-Talrotra-Digest", purchase.g());
      httpClient.setConnectTimeout(10000);
      httpClient.setFixedLengthStreamingMode(outputData.length);

      outputStream = httpClient.getOutputStream();
      outputStream.write(outputData);

      int responseCode = httpClient.getResponseCode();
      if (HttpURLConnection.HTTP_OK == responseCode) {
        String serverResponse = readStream(httpClient.getInputStream());

        Log.i("PaymentGateway", "Server response: " + serverResponse);

        List<PurchaseResponse> purchaseResponses = PurchaseResponse.parseList(new JSONArray(serverResponse));

        // An empty JSON array makes get(0) throw, and the catch below then leaves the result at
        // -100.
        result = purchaseResponses.get(0).getStatus();

        Log.i("PaymentGateway", "Response status='" + result + "' message='" +
          purchaseResponses.get(0).getMessage() + "'");
      }
      else {
        Log.i("PaymentGateway",
          "Unexpected server HTTP response code " + responseCode + ": " + httpClient.getResponseMessage());
      }
    }
    catch (Exception e) {
      Log.i("PaymentGateway", "Exception: " + e.getMessage());
    }
    finally {

      // The stream is closed and the connection dropped on success and on failure alike.
      if (outputStream != null) {
        try {
          outputStream.close();
        }
        catch (IOException e) {
          e.printStackTrace(System.err);
        }
      }

      if (httpClient != null) {
        httpClient.disconnect();
      }
    }

    return result;
  }

  private String gatewayUrl() {
    return AppConfig.isYandexStore() ?
      "http://game.example/PaymentGateway/yandex-store" :
      "http://game.example/PaymentGateway/google-play";
  }

  /**
   * Lines are joined without their line breaks, so a multi-line reply reaches the JSON parser as
   * one line.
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

  private URL buildUrl(g purchase) {

    String developerPayload = purchase.d();
    Log.d("PaymentGateway", "developerPayload: " + developerPayload);

    String paymentGatewayUrl = PayloadBuilder.extractGatewayUrl(developerPayload);
    Log.d("PaymentGateway", "paymentGatewayUrl: " + paymentGatewayUrl);

    // If decoding or parsing fails, the fixed address from gatewayUrl() is used; if that also
    // fails, null is returned.
    URL scriptURL = null;
    try {
      scriptURL = new URL(URLDecoder.decode(paymentGatewayUrl, "UTF-8"));
    }
    catch (Exception ignore) {
      Log.e("PaymentGateway", "fail decode URL: " + paymentGatewayUrl);
      try {
        scriptURL = new URL(gatewayUrl());
      }
      catch (Exception e) {
        Log.e("PaymentGateway", "fail decode URL: " + gatewayUrl());
      }
    }
    return scriptURL;
  }

  public void verifyPurchases(final List<g> purchases) {
    if (purchases == null) {
      throw new IllegalArgumentException("'purchase' must be non-null reference");
    }
    if (purchases.isEmpty()) {
      // do nothing
      return;
    }

    // Each purchase gets at most three attempts, and any result other than -100 ends the attempts
    // early.
    final int maxCountOfResend = 3;

    new AsyncTask<Void, Void, List<Integer>>() {

      private Integer sendWithRetries(g purchase) {
        Integer result;

        // send several times, while don't receive response
        for (int i = 0; i < maxCountOfResend; i++) {

          int currentTryResult = sendPurchase(purchase);
          if (currentTryResult != -100) {

            result = currentTryResult;

            return result;
          }
        }

        result = -100;
        return result;
      }

      @Override
      protected List<Integer> doInBackground(Void... uniSwitches) {

        List<Integer> results = new ArrayList<>();

        // Results are added in list order, so index i in onPostExecute matches purchases.get(i).
        for (g p : purchases) {
          results.add(sendWithRetries(p));
        }

        return results;
      }

      @Override
      protected void onPostExecute(List<Integer> results) {

        // select what purchases server accept for consume
        List<g> purchasesToConsume = new ArrayList<>();

        // Any status other than -100, whatever its value, counts as answered and the purchase is
        // passed on to be consumed; e.g. results [-100, 0] pass only the second purchase.
        for (int i = 0; i < results.size(); i++) {
          if (results.get(i) == -100) {
            continue;
          }

          g purchaseToConsume = purchases.get(i);

          purchasesToConsume.add(purchaseToConsume);
        }

        // The listener gets one of its two callbacks here.
        if (purchasesToConsume.isEmpty()) {
          listener.onPurchasesEmpty();
        }
        else {
          listener.onPurchasesVerified(purchasesToConsume);
        }
      }
    }.execute();
  }
}
