/*
 * Maps each object of a JSON array reply to a response holding status, message, purchase state,
 * notification id and order id. PaymentGatewayClient reads only the status and message of the
 * first one.
 */
package com.talrotra.vmmo.billing.gateway;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Partial map for JSON object what receive from payments gateway
 */

public final class PurchaseResponse {

  private String notificationId;

  private String orderId;

  private int purchaseState;

  private int status;

  private String message;

  /**
   * The opt getters do not throw on missing keys: absent ints become 0 and absent strings become
   * empty, so an object without "status" yields status 0.
   */
  public static PurchaseResponse fromJson(JSONObject json) {

    PurchaseResponse r = new PurchaseResponse();

    r.setStatus(json.optInt("status"));
    r.setMessage(json.optString("message"));

    r.setPurchaseState(json.optInt("purchaseState"));
    r.setNotificationId(json.optString("notificationId"));
    r.setOrderId(json.optString("orderId"));

    return r;
  }

  public static List<PurchaseResponse> parseList(JSONArray array) {

    List<PurchaseResponse> result = new ArrayList<>();

    for (int i = 0; i < array.length(); i++) {
      try {

        // Elements that are not JSON objects throw here and are skipped, so the list can be
        // shorter than the array and its indices need not line up with the array's.
        JSONObject json = array.getJSONObject(i);

        PurchaseResponse response = PurchaseResponse.fromJson(json);

        if (response != null) {
          result.add(response);
        }
      }
      catch (JSONException e) {
      }
    }

    return result;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public void setPurchaseState(int purchaseState) {
    this.purchaseState = purchaseState;
  }

  public void setNotificationId(String notificationId) {
    this.notificationId = notificationId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }
}
