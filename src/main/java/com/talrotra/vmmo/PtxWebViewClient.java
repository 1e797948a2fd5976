/*
 * Routes links for the game WebView, tracks page loads, and serves as the "android" JavaScript
 * bridge. onPageStarted and onPageFinished drive pageReady and the refresh spinner. After a
 * finished load, it hides the splash and injects scripts that ask the page about bank
 * availability, VK login prompts and the user id. The page answers through the
 * @JavascriptInterface methods. Bridge calls arrive off the UI thread, so view changes go through
 * runOnUiThread.
 */
package com.talrotra.vmmo;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.talrotra.tanks.R;
import com.talrotra.vmmo.AppConfig.ConfigKey;
import com.talrotra.vmmo.fcm.FcmTokenSender;
import com.talrotra.vmmo.fcm.MyFirebaseInstanceIDService;
import com.talrotra.vmmo.vk.VkLoginDialog;
import com.talrotra.vmmo.vk.VkUrlBuilder;
import com.talrotra.vmmo.widget.SwipeRefreshLayoutV19;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PtxWebViewClient extends WebViewClient {

	private MainActivity activity;
	private PtxWebView webView;
	private Dialog loginDialog;

	private View splashScreen;
	private View logoView;
	private SwipeRefreshLayoutV19 refreshLayout;
	private ImageButton bankButton;
	private final String homeUrl;
	private final boolean vkEnabled;
	private final String billingScheme;

	/**
	 * pageReady goes false when a load starts and true when one finishes. suppressNextFinish marks
	 * one finish event to skip, for a URL loaded while the previous load was still running.
	 */
	private boolean pageReady = true;
	private boolean suppressNextFinish = false;

	/**
	 * Once set, it is written into later injected scripts, so this client offers the landing
	 * prompt only once.
	 */
	private boolean loginDialogShownOnLanding = false;

	public PtxWebViewClient(final MainActivity activity, PtxWebView webView, View splashScreen, View logoView,
			SwipeRefreshLayoutV19 progressbar, ImageButton bankButton) {
		this.activity = activity;
		this.webView = webView;
		this.splashScreen = splashScreen;
		this.logoView = logoView;
		this.refreshLayout = progressbar;
		this.bankButton = bankButton;
		this.billingScheme = activity.getString(R.string.billing_scheme);
		// The bridge is attached in the constructor, so it exists before MainActivity loads the
		// first URL.
		this.webView.addJavascriptInterface(this, "android");
		this.homeUrl = AppConfig.getValue(ConfigKey.URL_HOME);
		this.vkEnabled = AppConfig.getBoolean(ConfigKey.VK_INTEGRATION_ENABLED);
	}

	private boolean handlePurchaseUrl(String url) {
		final Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme().toLowerCase(Locale.US);
		boolean handled = false;
		// Both the fixed app scheme and the billing_scheme resource start a purchase, but only
		// with a network connection. Offline, the link falls through to the branches of
		// shouldOverrideUrlLoading.
		if (("ptx-app".equals(scheme) || billingScheme.equals(scheme))
				&& PtxWebView.isNetworkConnected(activity)) {
			Log.d("PtxWebViewClient", "startPurchaseIfCan scheme=" + scheme);
			final String gameId = uri.getQueryParameter("game_id");
			final String userId = uri.getQueryParameter("user_id");
			final String itemId = uri.getQueryParameter("item_to_purchase_id");
			final String currency = uri.getQueryParameter("payment_gateway");
			activity.launchPurchaseFlow(currency, gameId, userId, itemId);
			handled = true;
		}
		return handled;
	}

	private void hideSplash() {
		if (splashScreen != null) {
			// Each finished load schedules its own Timer. The first task to run removes the splash
			// and logo and nulls them, so later tasks do nothing.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					final Runnable hideRunnable = new Runnable() {
						@Override
						public void run() {
							if (splashScreen != null) { // May be reentry
								final ViewGroup parentView = (ViewGroup) splashScreen.getParent();
								parentView.removeView(splashScreen);
								parentView.removeView(logoView);
								splashScreen = null;
								logoView = null;
							}
						}
					};
					activity.runOnUiThread(hideRunnable);
				}
			};
			Timer timer = new Timer();
			final long delayMilliseconds = 1000L;
			timer.schedule(task, delayMilliseconds);
		}
	}

	private void showLoginDialogIfNeeded(String url) {
		if (vkEnabled && !com.vk.sdk.VKSdk.isLoggedIn()) {
			// The script asks the page for showLoginDialog() and isLanding(), and treats errors as
			// false. On a landing page it prompts through showLoginDialogOnLanding; elsewhere it
			// prompts through showLoginDialog. The Java flag is pasted into the source, giving
			// "if(true)" before the first landing prompt.
			webView.loadUrl("javascript:(function getInfoFromGame() {" + "var showLoginDialogBool = false;"
					+ "try { showLoginDialogBool=JSON.parse(showLoginDialog()); } catch(err) {console.log('ERROR: showLoginDialog: ' + err)}"
					+ "console.log('showLoginDialogBool=' + showLoginDialogBool);"

					+ "var isLandingBool = false;"
					+ "try { isLandingBool=JSON.parse(isLanding()); } catch(err) {console.log('ERROR: isLanding: ' + err)}"
					+ "console.log('isLandingBool=' + isLandingBool);"

					+ "if(isLandingBool) {" + "console.log('LANDING Case. loginVkDialogShowed=' + "
					+ loginDialogShownOnLanding + ");" + "if(" + !loginDialogShownOnLanding + ") {"
					+ "android.showLoginDialogOnLanding(true); return true;" + "}" + "} else {"
					+ "console.log('NOT LANDING Case.');" + "if(showLoginDialogBool) {"
					+ "android.showLoginDialog(true); return true;" + "}" + "}" + "return false;" + "})()");
		}
	}

	private void saveCustomerIdIfMissing() { // Default method for request customerId from javascript code
		if (MyFirebaseInstanceIDService.customerId == null) {
			// Runs on every finished load until saveCustomerId stores a numeric id.
			webView.loadUrl("javascript:android.saveCustomerId(getUserId())");
		}
	}

	private void updateBankButton() {
		// If the page lacks isBankAvailable or it throws, the bank button is disabled.
		webView.loadUrl("javascript:try { " +
				"  android.setBankButtonEnabled(isBankAvailable());" +
				"} catch(err) { " +
				"  android.setBankButtonEnabled(false);" +
				"}");
	}

	protected void dismissLoginDialog() {
		if (activity != null && !activity.isFinishing() && loginDialog != null && loginDialog.isShowing()) {
			loginDialog.cancel();
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// Trace: load A starts and sets pageReady false. A link to B arrives before A finishes,
		// which sets suppressNextFinish. The next finish is skipped and clears the flag, and B's
		// finish then runs the post-load steps.
		if (!suppressNextFinish){
			this.pageReady = true;
		}
		if (pageReady && !suppressNextFinish) {
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			hideSplash();
			updateBankButton();
			showLoginDialogIfNeeded(url);
			saveCustomerIdIfMissing();
		} else {
			suppressNextFinish = false;
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(true);
		}
		this.pageReady = false;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Any load error goes to the WebView's connection-error display.
		this.webView.showConnectionError(activity);
	}

	@JavascriptInterface
	public void saveCustomerId(String customerIdString) {
		try {
			// A non-numeric id is ignored and the id stays null, so the next finished page asks
			// again. A parsed id is sent with the token asynchronously.
			MyFirebaseInstanceIDService.customerId = Long.valueOf(customerIdString);
			new FcmTokenSender().execute(MyFirebaseInstanceIDService.customerId); // Async
		} catch (NumberFormatException e) {
			// Ignore
		}
	}

	@JavascriptInterface
	public void setBankButtonEnabled(String isAvailableString) {
		// The page passes isBankAvailable's result as text; only "true", in any case, enables the
		// button.
		final boolean isAvailable = Boolean.TRUE.toString().equalsIgnoreCase(isAvailableString);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bankButton.setEnabled(isAvailable);
			}
		});
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (handlePurchaseUrl(url)) { // Purchase flow already started
		} else {
			if (url.contains("game.example/?fail")) {
				webView.loadUrl(homeUrl);

			} else if (vkEnabled && (url.startsWith("http://passport.game.example/login/vk"))) {
				// For the VK login link, an existing session goes straight to the VK login URL.
				// Otherwise VK login starts, and its result returns through
				// MainActivity.onActivityResult.
				if (com.vk.sdk.VKSdk.isLoggedIn()) {
					final String accessToken = com.vk.sdk.VKAccessToken.currentToken().accessToken;
					webView.loadUrl(VkUrlBuilder.getLoginUrl(accessToken));
				} else {
                    final String vkScope = "notify,wall,groups";
					com.vk.sdk.VKSdk.login(activity, vkScope);
				}

			} else if (vkEnabled && url.contains(AppConfig.getValue(ConfigKey.URL_LOGOUT))) {
				// On the logout link, the VK session ends and the cookies are rewritten before
				// home is loaded.
				com.vk.sdk.VKSdk.logout();
				CookieHelper.setCookies(activity);
				webView.loadUrl(homeUrl);

			} else {
				// Other URLs are loaded here instead of returning false, so the pageReady
				// bookkeeping covers them.
				if (!pageReady) {
					suppressNextFinish = true;
				}
				pageReady = false;
				webView.loadUrl(url);
			}
		}
		// Every branch returns true, so the WebView never navigates on its own for a link seen
		// here.
		return true;
	}

	@JavascriptInterface
	public void showLoginDialog(final String showLoginDialogBool) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog is created only when the page said true and none is showing, so
				// repeated calls do not stack dialogs.
				if (Boolean.TRUE.toString().equalsIgnoreCase(showLoginDialogBool) && activity != null
						&& !activity.isFinishing() && (loginDialog == null || !loginDialog.isShowing())) {
					loginDialog = new VkLoginDialog(activity);
					loginDialog.show();
				}
			}
		});
	}

	@JavascriptInterface
	public void showLoginDialogOnLanding(String showLoginDialogBool) {
		// Set before the check in showLoginDialog, so even a "false" argument uses up the landing
		// prompt.
		loginDialogShownOnLanding = true;
		showLoginDialog(showLoginDialogBool);
	}

}
