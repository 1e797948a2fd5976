/*
 * WebView that adds a Referer header to each loadUrl(String) call, plus a meta header from
 * DeviceInfo.getUserAgent on pre-KitKat devices flagged by DeviceInfo.isMfBuild. Going back checks
 * connectivity first: when offline it opens ConnectionErrorActivity and blanks the page instead of
 * navigating.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class PtxWebView extends WebView {

    /**
     * Both flags are set once per view; field initializers run after the WebView constructor
     * returns, so getContext() is usable for mfBuild.
     */
    private boolean kitKatSupported = isKitKatSupported();
    /**
     * When false, the meta header is skipped.
     */
    private boolean mfBuild = DeviceInfo.isMfBuild(getContext());
    /**
     * Cached header value, fetched at most once, on the first load that needs it.
     */
    private String androidMeta = null;

    public PtxWebView(Context context) {
        super(context);
    }

    public PtxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtxWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private boolean isKitKatSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return ni != null && ni.isConnected();
    }

    /**
     * Opens the connection error screen and replaces the page with a blank one.
     */
    protected void showConnectionError(Context context) {
        Intent intent = new Intent(context, ConnectionErrorActivity.class);
        context.startActivity(intent);

        // The last argument is the history URL, so this blank page is recorded under the home URL.
        loadDataWithBaseURL(
                "file:///android_asset/html/",
                "<html><body bgcolor=\"black\"></body></html>",
                "text/html",
                "utf-8",
                AppConfig.getValue(AppConfig.ConfigKey.URL_HOME));
    }

    @Override
    public void goBack() {
        Context context = getContext();
        if (!isNetworkConnected(context))
            showConnectionError(context);
        else
            super.goBack();
    }

    @Override
    public void loadUrl(String url) {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", getUrl());
        // Code past this check runs only pre-KitKat on an mf build; for example SDK 18 with
        // mfBuild true sends both headers, while SDK 19 sends only Referer.
        if (kitKatSupported || !mfBuild) {
            loadUrl(url, extraHeaders);
            return;
        }

        if (!kitKatSupported)
        {
            if(androidMeta == null)
            {
                // Requires the view's context to be an Activity, otherwise this cast throws.
                androidMeta = DeviceInfo.getUserAgent((Activity)getContext());
            }
        }

        if (!kitKatSupported) {
            extraHeaders.put("ptx-android-meta", androidMeta);
        }
        loadUrl(url, extraHeaders);
    }
}
