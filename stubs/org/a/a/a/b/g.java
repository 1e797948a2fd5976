// Stand-in for the in-app billing helper's purchase: d() the developer payload, f() the store's
// JSON, g() its signature (here a SHA-256 digest of the JSON, as the stand-in store has no key).
package org.a.a.a.b;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

public class g {
    private final String payload;
    private final String json;
    private final String signature;

    public g(String sku, String payload) {
        this.payload = payload;
        try {
            json = new JSONObject()
                    .put("orderId", UUID.randomUUID().toString())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("developerPayload", payload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (JSONException | java.io.IOException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String d() {
        return payload;
    }

    public String f() {
        return json;
    }

    public String g() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase " + json;
    }
}
