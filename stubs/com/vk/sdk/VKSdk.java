// Stand-in for the VK SDK (a sign-in service: plain stand-in). login starts the VK app's sign-in
// for a result; onActivityResult turns that result (access_token, user_id) into the current
// token, kept in the app's preferences.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

public class VKSdk {
    public static final int VK_SDK_REQUEST_CODE = 0xBEE;
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences("vk_sdk", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token", null);
        setCurrentToken(token == null ? null : new VKAccessToken(token, preferences.getString("user_id", null)));
    }

    public static boolean isLoggedIn() {
        // A token only has to exist here, while the VK SDK also treats an expired token as signed
        // out.
        return VKAccessToken.current != null;
    }

    public static void login(Activity activity, String... scope) {
        // Only the VK app's sign-in intent is tried, so without that app startActivityForResult
        // throws ActivityNotFoundException; the VK SDK falls back to signing in through its own
        // web page.
        Intent intent = new Intent("com.vkontakte.android.action.SDK_AUTH")
                .setPackage("com.vkontakte.android")
                .putExtra("scope", TextUtils.join(",", scope));
        activity.startActivityForResult(intent, VK_SDK_REQUEST_CODE);
    }

    public static void logout() {
        setCurrentToken(null);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
            VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new VKError(VKError.VK_CANCELED, "Sign-in canceled"));
            return true;
        }
        VKAccessToken accessToken = new VKAccessToken(token, data.getStringExtra("user_id"));
        setCurrentToken(accessToken);
        callback.onResult(accessToken);
        return true;
    }

    private static void setCurrentToken(VKAccessToken token) {
        VKAccessToken oldToken = VKAccessToken.current;
        VKAccessToken.current = token;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (token == null) {
                editor.clear();
            } else {
                editor.putString("access_token", token.accessToken).putString("user_id", token.userId);
            }
            editor.apply();
        }
        VKAccessTokenTracker.changed(oldToken, token);
    }
}
