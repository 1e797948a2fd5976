/*
 * Shows a bundled HTML asset in a WebView with JavaScript enabled; each subclass chooses the asset
 * through getAssetPath. The page can close the activity by calling buttonFinishOnClick through the
 * "android" bridge. Relative paths in the page resolve against the html asset folder.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talrotra.tanks.R;
import com.talrotra.vmmo.AppConfig.ConfigKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class BaseWebActivity extends Activity {

	private static String readAssetText(Context context, String assetPath) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath),
					"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped, so the last word of one line runs into the first word
				// of the next unless the markup separates them.
				text.append(line);
			}
			reader.close();
		} catch (IOException e) {
			// Ignore
		}
		// On a read error, the text gathered so far is shown, which may be empty.
		return text.toString();
	}

	protected abstract String getAssetPath();

	@JavascriptInterface
	public void buttonFinishOnClick() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_webview);

		final WebView webView = (WebView) findViewById(R.id.root_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "android");
		webView.setBackgroundColor(Color.TRANSPARENT);
		String homeUrl = AppConfig.getValue(ConfigKey.URL_HOME);
		String additionalInformation = readAssetText(this, getAssetPath());
		// The configured home URL becomes this page's history entry, while the html asset folder
		// stays the base for relative links.
		webView.loadDataWithBaseURL("file:///android_asset/html/", additionalInformation, "text/html", "utf-8",
				homeUrl);
	}

}
