/*
 * Joins system code, country code, device ANDROID_ID, app version code and user id with colons,
 * and splits such a string to return its last field.
 */
package com.talrotra.vmmo.billing.gateway;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

public class PayloadBuilder {

  public static String buildPayload(Context context, String userId, String systemIsoCode, String countryIsoCode) {

    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    int appVersionCode = 0;

    try {
      appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException ignore) {
    }

    String payload = systemIsoCode + ":" + countryIsoCode + ":" + androidId + ":" + appVersionCode + ":" + userId;

    Log.i("Payload", "payload: " + payload);

    return payload;
  }

  /**
   * Takes the field after the last colon, e.g. "s:c:a:7:u" gives "u"; without any colon the whole
   * string comes back.
   */
  public static String extractGatewayUrl(String payload) {
    String[] splitResult = payload.split(":");

    return splitResult[splitResult.length - 1];
  }
}
