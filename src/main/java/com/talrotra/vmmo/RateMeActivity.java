/*
 * Decides when to show a rate-the-app page and handles its rate button. Scheduling state lives in
 * the appRater preferences: the last show time, the gap in days before the next show, and a flag
 * set once rate is pressed. The page is the asset named by getAssetPath, and buttonRateOnClick is
 * annotated for calls from page script.
 */
package com.talrotra.vmmo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RateMeActivity extends BaseWebActivity {
    /**
     * While no launch date is stored, records now with a one-day gap and returns false. Later
     * calls return true once the gap has passed, then restart the clock and widen the gap.
     */
    public static boolean shouldShowRateDialog(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("appRater", Context.MODE_PRIVATE);

        if (prefs.getBoolean("dontShowAgain", false)) {
            return false;
        }

        boolean shouldShow = false;
        long launchDate = prefs.getLong("launchDate", 0);
        long gapBeforeNextLaunch = prefs.getLong("gapBeforeNextLaunch", 0);

        if (launchDate == 0) {
            saveLaunchData(prefs, System.currentTimeMillis(), 1L);
        } else if (System.currentTimeMillis() >= launchDate + TimeUnit.DAYS.toMillis(gapBeforeNextLaunch)) {
            shouldShow = true;
        }

        if (shouldShow) {
            // Checked from largest to smallest so each show advances one step, from 1 to 3 to 7 to
            // 14 days; checking 1 first would jump straight to 14. A gap of 14 stays 14.
            if (gapBeforeNextLaunch == 7L)
                gapBeforeNextLaunch = 14L;

            if (gapBeforeNextLaunch == 3L)
                gapBeforeNextLaunch = 7L;

            if (gapBeforeNextLaunch == 1L)
                gapBeforeNextLaunch = 3L;

            saveLaunchData(prefs, System.currentTimeMillis(), gapBeforeNextLaunch);
        }

        return shouldShow;
    }

    private static void saveLaunchData(SharedPreferences prefs, long launchDate, long gapBeforeNextLaunch) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("launchDate", launchDate);
        editor.putLong("gapBeforeNextLaunch", gapBeforeNextLaunch);
        // commit writes synchronously, so the next check sees the new values.
        editor.commit();
    }

    @JavascriptInterface
    public void buttonRateOnClick() {
        String packagePrefix = AppConfig.isYandexStore() ?
            "yastore://details?id=" :
            "market://details?id=";

        final String appPackageName = getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packagePrefix + appPackageName));

        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean isCallable = activities.size() > 0;

        if (!isCallable) {
            Log.e("AppRater", "AppPackage: " + appPackageName);
            Log.e("AppRater", "Can't find market:// scheme");
        }

        // Set before launching the store, so the page stays off even when no store app opens.
        final SharedPreferences prefs = getSharedPreferences("appRater", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dontShowAgain", true);
        editor.commit();

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: logged above
        }
        finish();
    }

    @Override
    protected String getAssetPath() {
        return "html/rate-page.html";
    }
}
