/*
 * Loads settings from the config.properties asset into one static Properties object and serves
 * them by enum key. init must run first. It parses the asset and checks that every required key
 * has a non-blank value, throwing IllegalStateException if not. getValue throws until init has
 * succeeded. The store, boolean and UTF-8 helpers all read through getValue, so they share that
 * precondition.
 */
package com.talrotra.vmmo;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class AppConfig {

    /**
     * Each constant pairs a property name with a required flag. The one-argument constructor marks
     * a key required, so only the five constants passing false may be absent or blank.
     */
    public static enum ConfigKey {

        STORE_BASE64_KEY("base64.key"),

        INSTALLATION_SOURCE("installation.source"),

        FEATURE_RATE_ME_ENABLED("feature.rate.me.enabled", false),

        FEATURE_OTHER_GAMES_BUTTON_ENABLED("feature.other.games.button.enabled", false),

        VK_INTEGRATION_ENABLED("vk.integration.enabled"),

        VK_OAUTH_PASSPORT_APP_ID("vk.oauth.passport.app.id"),

        VK_OFFICIAL_GROUP_ID("vk.official.group.id"),

        ENTRY_POINT("entry.point.ru"),

        URL_HOME("url.home.ru"),

        URL_HOME_AUTHORIZED("url.home.ru.authorized", false),

        URL_HOME_CONTAINS("url.home.ru.authorized.contains", false),

        URL_HOME_NOT_AUTHORIZED("url.home.ru.not.authorized", false),

        URL_SHOP("url.bank.ru"),

        URL_LOGOUT("url.logout.ru"),

        SHARING_TEXT("sharing.text");

        private String key;

        private boolean required;

        private ConfigKey(String key) {
            this.key = key;
            this.required = true;
        }

        private ConfigKey(String key, boolean required) {
            this.key = key;
            this.required = required;
        }
    }

    /**
     * Null until init loads the asset, and set back to null if reading fails; getValue checks this
     * to detect a missing init.
     */
    private static Properties properties;

    public static String getValue(ConfigKey key) {
        if (properties == null) {
            throw new IllegalStateException("Please invoke init method before");
        }

        // Optional keys can yield null here, while init has already guaranteed that required keys
        // are present and non-blank.
        return properties.getProperty(key.key);
    }

    public static void init(Context context) {
        final AssetManager assets = context.getAssets();
        properties = new Properties();
        try (final InputStream inputStream = assets.open("config.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            properties = null;
            Log.e("Config", e.toString());
            throw new IllegalStateException("Unable read file assets/CONFIG_FILE_NAME");
        }

        for (ConfigKey key : ConfigKey.values()) {
            final String value = properties.getProperty(key.key);
            // trim makes whitespace-only values count as missing, so a required key set to "  "
            // stops init.
            if (key.required && (value == null || value.trim().length() == 0)) {
                throw new IllegalStateException("Cannot find property(should be not empty): " + key.key);
            }
        }

    }

    public static boolean isYandexStore() {
        return "YandexStore".equals(getValue(ConfigKey.INSTALLATION_SOURCE));
    }

    public static boolean isGooglePlay() {
        return "GooglePlay".equals(getValue(ConfigKey.INSTALLATION_SOURCE));
    }

    public static boolean getBoolean(ConfigKey key) {
        // Matches "true" in any case; null, "yes" or "1" all give false, so an absent optional
        // flag means off.
        return Boolean.TRUE.toString().equalsIgnoreCase(getValue(key));
    }

    // Re-decodes a value that Properties read as ISO-8859-1 into UTF-8
    public static String getValueUtf8(ConfigKey key) {
        final String value = getValue(key);
        String newValue = null;
        final String utf8 = "UTF-8";
        final String iso88591 = "ISO-8859-1";
        try {
            newValue = new String(value.getBytes(iso88591), utf8);
        } catch (UnsupportedEncodingException e) {
            // Both charset names are standard on every Java platform, so this fallback returns the
            // raw value only if that lookup fails.
            newValue = value;
        }
        return newValue;
    }

}
