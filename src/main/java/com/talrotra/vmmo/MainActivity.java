/*
 * Hosts the game in a PtxWebView. onCreate picks a layout by platform, reads the home URL
 * variants, wires PtxWebViewClient, configures the WebView, sets cookies and loads the entry
 * point. A VK token placed in the static accessToken field, at startup or by the VK login result,
 * is used on the next onResume to load the VK login URL; otherwise onResume reloads the page. Back
 * walks WebView history except on home-like pages, where it finishes the activity.
 * PtxWebViewClient calls launchPurchaseFlow for purchase links.
 */
package com.talrotra.vmmo;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talrotra.tanks.R;
import com.talrotra.vmmo.AppConfig.ConfigKey;
import com.talrotra.vmmo.notifications.AnalyticsLogger;
import com.talrotra.vmmo.vk.VkUrlBuilder;
import com.talrotra.vmmo.widget.SwipeRefreshLayoutV19;

public class MainActivity extends android.support.v4.app.FragmentActivity implements SwipeRefreshLayoutV19.OnRefreshListener {

	/**
	 * Static so the token survives from onActivityResult or onCreate until onResume, which clears
	 * it after one use.
	 */
	protected static String accessToken = null;

	private PtxWebViewClient webViewClient;
	private PtxWebView webView;
	private String homeUrl;
	private String authorizedUrl;
	private String containsUrl;
	private String notAuthorizedUrl;

	private boolean isKitKatOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	private void enableWebDebugging() {
		if (isKitKatOrNewer()) {
			if ((getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				// Remote WebView debugging is enabled only for debuggable builds on KitKat or
				// newer, where this API exists.
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
	}

	/**
	 * This base version only logs. PtxWebViewClient calls it for purchase links, so a subclass
	 * must override it for a purchase to start.
	 */
	protected void launchPurchaseFlow(String currency, String gameId, String userId, String itemName) {
		Log.e("MainActivity", "ERROR: call launchPurchaseFlow, should be overrided");
	}

	public void buttonHomeOnClick(View v) {
		this.webView.loadUrl(AppConfig.getValue(ConfigKey.URL_HOME));
	}

	public void buttonMenuOnClick(View v) {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
	}

	public void buttonShopOnClick(View v) {
		this.webView.loadUrl(AppConfig.getValue(ConfigKey.URL_SHOP));
	}

	@Override
	public void onRefresh() {
		this.webView.reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VKSdk.onActivityResult returns false for results that are not VK login replies, and
		// those go on to the normal handling.
		if (!com.vk.sdk.VKSdk.onActivityResult(requestCode, resultCode, data, new com.vk.sdk.VKCallback<com.vk.sdk.VKAccessToken>() {

			@Override
			public void onError(com.vk.sdk.api.VKError error) {
				Log.d("MainActivity", "error.errorMessage=" + error.errorMessage + " error.errorCode=" + error.errorCode);
			}
			
			@Override
			public void onResult(com.vk.sdk.VKAccessToken res) {
				Log.d("MainActivity", "res.userId=" + res.userId);
				// The token is stored rather than used here; onResume loads the VK login URL with
				// it.
				accessToken = res.accessToken;
			}

		})) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must provide every view looked up below, including the progressbar id,
		// which is cast to SwipeRefreshLayoutV19 in either case.
		if (isKitKatOrNewer()) {
			setContentView(R.layout.activity_main);
		} else {
			setContentView(R.layout.activity_main_noswipe);
		}
		homeUrl = AppConfig.getValue(ConfigKey.URL_HOME);
		// These three keys are optional and may be null, which is why onKeyDown null-checks each
		// before comparing.
		authorizedUrl = AppConfig.getValue(ConfigKey.URL_HOME_AUTHORIZED);
		containsUrl = AppConfig.getValue(ConfigKey.URL_HOME_CONTAINS);
		notAuthorizedUrl = AppConfig.getValue(ConfigKey.URL_HOME_NOT_AUTHORIZED);
		SwipeRefreshLayoutV19 swipe2refreshLayout = (SwipeRefreshLayoutV19) findViewById(R.id.progressbar);
		swipe2refreshLayout.setOnRefreshListener(this);
		swipe2refreshLayout.setColorScheme(R.color.swipe2refresh_color, android.R.color.black, R.color.swipe2refresh_color,
				android.R.color.black);
		this.webView = (PtxWebView) findViewById(R.id.webView);
		View splashScreen = findViewById(R.id.screenHomeSplash);
		ImageView talrotraLogo = (ImageView) findViewById(R.id.talrotraLogo);
		ImageButton bankButton = (ImageButton) findViewById(R.id.buttonShop);
		this.webViewClient = new PtxWebViewClient(this, this.webView, splashScreen, talrotraLogo, swipe2refreshLayout,
				bankButton);
		this.webView.setWebViewClient(this.webViewClient);
		this.webView.setWebChromeClient(new WebChromeClient());
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
		enableWebDebugging();
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setSaveFormData(false);
		this.webView.getSettings().setSavePassword(false);
		// Wide viewport is off only for MF builds older than KitKat.
		this.webView.getSettings().setUseWideViewPort(!DeviceInfo.isMfBuild(this) || isKitKatOrNewer());
		this.webView.getSettings().setLoadWithOverviewMode(true);

		// Cookies are written before any loadUrl below, so the first request carries them.
		CookieHelper.setCookies(this);

    // Push Notification
    if (getIntent().getExtras() != null) {
      Bundle extras = getIntent().getExtras();
      final String notificationMark = extras.getString("mark");
      // A notification open is logged only when the launching intent carries a "mark" extra.
      if (notificationMark != null) {
        AnalyticsLogger.logEvent(this, AnalyticsLogger.NotificationEvent.NOTIFICATION_OPENED, notificationMark);
      }
    }

		if (AppConfig.getBoolean(ConfigKey.VK_INTEGRATION_ENABLED) && com.vk.sdk.VKSdk.isLoggedIn()) {
			// With an existing VK session, the token is staged for onResume, which runs after
			// onCreate and loads the VK login URL.
			accessToken = com.vk.sdk.VKAccessToken.currentToken().accessToken;
			Log.d("MainActivity", "MainActivity.vk_oauth_token received");
		} else {
	        this.webView.loadUrl(AppConfig.getValue(ConfigKey.ENTRY_POINT));
		}
		this.webView.loadUrl(AppConfig.getValue(ConfigKey.ENTRY_POINT));
		 
		if (AppConfig.getBoolean(ConfigKey.FEATURE_RATE_ME_ENABLED)
				&& RateMeActivity.shouldShowRateDialog(this)) {
			startActivity(new Intent(MainActivity.this, RateMeActivity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			String currentUrl = webView.getUrl();
			Log.d("MainActivity", currentUrl + "");
			
			// Example: with history available, if the current URL equals the home URL, or contains
			// the configured substring, the activity finishes instead of going back.
			if (webView.canGoBack() && currentUrl != null 
					&& !(homeUrl != null && currentUrl.equals(homeUrl)) 
					&& !(authorizedUrl != null && currentUrl.equals(authorizedUrl)) 
					&& !(containsUrl != null && currentUrl.contains(containsUrl))
					&& !(notAuthorizedUrl != null && currentUrl.equals(notAuthorizedUrl))) {
				this.webView.goBack();
				
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Cookies are flushed to storage before the activity can be killed in the background.
		CookieSyncManager.getInstance().sync();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any open VK login dialog is closed on every resume, before the login URL or a reload
		// starts.
		this.webViewClient.dismissLoginDialog();
		if (accessToken != null) {
			this.webView.loadUrl(VkUrlBuilder.getLoginUrl(accessToken));
			accessToken = null;
		} else {
			this.webView.reload();
		}
	}

}
