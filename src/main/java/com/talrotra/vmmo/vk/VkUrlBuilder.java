package com.talrotra.vmmo.vk;

import android.net.Uri;

import com.talrotra.vmmo.AppConfig;
import com.talrotra.vmmo.AppConfig.ConfigKey;

public class VkUrlBuilder {

	/**
	 * The passport address that signs the site in with a VK access token.
	 */
	public static String getLoginUrl(String accessToken) {
		// Both values are percent-encoded, so a token with reserved characters cannot split the
		// query.
		return "http://passport.game.example/oauth/vk?app_id="
				+ Uri.encode(AppConfig.getValue(ConfigKey.VK_OAUTH_PASSPORT_APP_ID))
				+ "&access_token=" + Uri.encode(accessToken);
	}
}
