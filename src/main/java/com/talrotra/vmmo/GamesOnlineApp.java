/*
 * Runs once at process start-up: loads the app configuration, then, when the VK integration flag
 * is on, starts tracking token changes and initializes the VK SDK.
 */
package com.talrotra.vmmo;

import android.app.Application;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

public class GamesOnlineApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before the getBoolean call below reads the config.
        AppConfig.init(getApplicationContext());

        if (AppConfig.getBoolean(AppConfig.ConfigKey.VK_INTEGRATION_ENABLED)) {
            // Copies each new token into MainActivity.accessToken; a null new token is only
            // logged, so the stored value stays as it was.
            new VKAccessTokenTracker() {
                @Override
                public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
                    Log.d("vkAccessTokenTracker", "oldToken=" + oldToken + " newToken=" + newToken);
                    if (newToken == null) {
                        Log.d("VKCallback.onResult", "newToken==null");
                    } else {
                        MainActivity.accessToken = newToken.accessToken;
                    }
                }
            }.startTracking();
            VKSdk.initialize(this.getApplicationContext());
        }
    }
}
