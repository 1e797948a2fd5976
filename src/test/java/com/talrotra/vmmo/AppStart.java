/*
 * Starts the app under Robolectric the way a launcher would, then prints what appears. It resolves
 * the launch intent from the package manager, builds that activity and walks its decor view tree.
 * The output lists the Application class, the activity, each web view's last loaded URL, visible
 * clickable buttons with their text, and the cookies for the home URL. It asserts nothing, so it
 * fails only when starting or walking the views throws.
 */
package com.talrotra.vmmo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part only. Finds the launcher that the manifest names, starts it with
 * the manifest's Application and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the layout is in place before it is
        // printed.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("application: " + context.getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        System.out.println("cookies for " + AppConfig.getValue(AppConfig.ConfigKey.URL_HOME) + ": "
                + CookieManager.getInstance().getCookie(AppConfig.getValue(AppConfig.ConfigKey.URL_HOME)));
    }

    private static void print(View view) {
        // WebView is tested before ViewGroup because a WebView is itself a ViewGroup. Its children
        // are therefore never walked.
        if (view instanceof WebView) {
            System.out.println("web view loaded: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.isClickable() && view.getVisibility() == View.VISIBLE) {
            // A button without a word of its own shows the TextView laid over it.
            View word = view instanceof TextView ? view : ((ViewGroup) view.getParent()).getChildAt(1);
            System.out.println("button: " + ((TextView) word).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
    }
}
