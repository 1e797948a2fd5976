/*
 * Drives the menu screen: it toggles notifications, links to VK groups, the developer's store
 * page, sharing and the about screen. It also shows either a VK login button or a panel with the
 * logged-in user's name and avatar. Login state lives in the SDK and is mirrored into the static
 * MainActivity.accessToken by the login callback, and cleared on logout. The VK panel is rebuilt
 * in onResume, which runs after onActivityResult, so a finished login shows up when the screen
 * returns.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotra.tanks.R;
import com.talrotra.vmmo.notifications.NotificationPrefs;
import com.talrotra.vmmo.vkfriends.AvatarLoader;
import com.talrotra.vmmo.vk.InviteVkActivity;
import com.talrotra.vmmo.vk.InviteVkDialog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import java.util.List;

public class MenuActivity extends Activity {

    /**
     * The label comes from the stored preference rather than the last click, so it is also right
     * after the activity is recreated.
     */
    private void updateNotificationButton() {
        Button buttonNotifications = (Button) findViewById(R.id.button_notifications);

        if (NotificationPrefs.isNotificationsEnabled(this))
            buttonNotifications.setText(R.string.button_notification_off_text);
        else
            buttonNotifications.setText(R.string.button_notification_on_text);
    }

    /**
     * Flips the stored flag, then relabels the button from the new value.
     */
    public void buttonNotificationClick(View view) {

        NotificationPrefs.setNotificationsEnabled(this,
                !NotificationPrefs.isNotificationsEnabled(this));

        updateNotificationButton();
    }

    /**
     * Asks VK to join the group, then branches on the numeric response: 1 calls
     * InviteVkDialog.openInvite and anything else shows an InviteVkDialog. Failures reported
     * through onError are only logged.
     */
    private void joinVkGroup(final String groupId) {
        VKApi.groups().join(VKParameters.from("group_id", groupId)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse responseData) {
                Log.d("MenuActivity.onComplete", "response=" + responseData.json);

                // Stays 0 when the field is missing or not an int, so such replies take the dialog
                // branch; for example {"response":1} opens the invite, while {"response":0} shows
                // the dialog.
                int response = 0;
                try {
                    response = responseData.json.getInt("response");
                } catch (Exception e) {
                    Log.e("InviteVkActivity", "onComplete: " + e);
                }

                if (response == 1) {
                    InviteVkDialog.openInvite(MenuActivity.this, groupId);
                }
                else {
                    new InviteVkDialog(MenuActivity.this, groupId).show();
                }
            }
            @Override
            public void onError(VKError error) {
                Log.d("MenuActivity.onError", "response=" + (error != null ? error.errorCode : ""));
            }
        });
    }

    public void buttonVKPublicOnClick(final View view) {
        final String groupId = "78616012";
        joinVkGroup(groupId);
    }

    public void buttonGamePublicOnClick(final View view) {
        // Unlike the fixed id above, this group id comes from the config.
        final String groupId = AppConfig.getValue(AppConfig.ConfigKey.VK_OFFICIAL_GROUP_ID);
        joinVkGroup(groupId);
    }

    public void buttonBackOnClick(View view) {
        finish();
    }

    /**
     * Opens the developer's page in the chosen store app when it is installed, and otherwise hands
     * the same intent to whatever handles it.
     */
    public void buttonGamesOnClick(View view) {
        Intent goToGamesStore = new Intent(Intent.ACTION_VIEW);

        // Package and URL are picked by the same isYandexStore check, so the store app and the
        // link always belong together.
        final String packageName = AppConfig.isYandexStore() ?
                "com.yandex.store" :
                "com.android.vending";

        final String developerPageUrl = AppConfig.isYandexStore() ?
                "market://search?q=Examplesoft" :
                "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";

        goToGamesStore.setData(Uri.parse(developerPageUrl));

        if (!openInStoreApp(goToGamesStore, packageName))
            startActivity(goToGamesStore);
    }

    /**
     * Launches the first resolved activity whose package equals storePackageName, pinned with
     * setComponent so no chooser appears, and returns true. When no such activity resolves it
     * returns false and leaves the intent untouched.
     */
    private boolean openInStoreApp(Intent intent, String storePackageName) {
        PackageManager pm = getPackageManager();

        List<ResolveInfo> otherApps = pm.queryIntentActivities(intent, 0);

        Log.d("OpenInGooglePlay", "otherApps.size=" + otherApps.size());
        for (ResolveInfo otherApp : otherApps) {

            String appPackageName = otherApp.activityInfo.applicationInfo.packageName;

            Log.d("OpenInGooglePlay", "try appPackageName=" + appPackageName);
            if (!appPackageName.equals(storePackageName))
                continue;

            Log.d("OpenInGooglePlay", "try packageName=" + appPackageName);

            // Flags are added only on a match, so the fallback startActivity in buttonGamesOnClick
            // sends the intent without them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.setComponent(new ComponentName(appPackageName,
                    otherApp.activityInfo.name));

            startActivity(intent);
            Log.d("OpenInGooglePlay", "true");

            return true;
        }

        Log.d("OpenInGooglePlay", "false");
        return false;
    }

    /**
     * Sends the configured sharing text as plain text, without wrapping the intent in a chooser.
     */
    public void buttonShareOnClick(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.getValueUtf8(AppConfig.ConfigKey.SHARING_TEXT));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void buttonAboutOnClick(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Logs out, clears the mirrored token, then refreshes cookies and the panel right away, since
     * onResume does not run for this click.
     */
    public void buttonExitVkOnClick(View view) {
        VKSdk.logout();
        MainActivity.accessToken = null;
        CookieHelper.setCookies(this);
        updateVkPanel();
    }

    /**
     * The result comes back through onActivityResult, and the panel updates in onResume after
     * that.
     */
    public void buttonEnterVkOnClick(View view) {
        VKSdk.login(this, "notify,wall,groups");
    }

    public void buttonInviteOnClick(View view) {
        Intent intent = new Intent(this, InviteVkActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false for results it does not handle, which then go to
        // the default handling.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                Log.d("MenuActivity.onResult", "res.userId=" + res.userId);
                // Keeps MainActivity.accessToken in step with the SDK after a login started from
                // this screen.
                MainActivity.accessToken = res.accessToken;
            }

            @Override
            public void onError(VKError error) {
                Log.d("MenuActivity.onError", "error.errorMessage=" + error.errorMessage + " error.errorCode=" + error.errorCode);
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Three states: integration off hides both views, logged in shows the panel and loads the
     * profile, logged out shows only the login button.
     */
    private void updateVkPanel() {
        View buttonVk = findViewById(R.id.button_enter_vk);
        ViewGroup panelVk = (ViewGroup) findViewById(R.id.panel_vk);

        if (!AppConfig.getBoolean(AppConfig.ConfigKey.VK_INTEGRATION_ENABLED)) {
            buttonVk.setVisibility(View.GONE);
            panelVk.setVisibility(View.GONE);
        } else if (VKSdk.isLoggedIn()) {
            buttonVk.setVisibility(View.GONE);
            panelVk.setVisibility(View.VISIBLE);
            loadVkProfile();
        } else {
            buttonVk.setVisibility(View.VISIBLE);
            panelVk.setVisibility(View.GONE);
        }
    }

    private void loadVkProfile() {
        // Requests the user record with the photo_200 field; the first entry of the parsed list
        // fills the name and avatar.
        VKApi.users().get(VKParameters.from("fields", "photo_200")).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse responseData) {
                Log.d("MenuActivity.onComplete", "response=" + responseData.json);
                VKApiUserFull user = ((VKList<VKApiUserFull>) responseData.parsedModel).get(0);

                TextView username = (TextView) findViewById(R.id.vk_username);
                username.setText(user.first_name + " " + user.last_name);

                ImageView avatar = (ImageView) findViewById(R.id.vk_avatar);
                new AvatarLoader(avatar).execute(user.photo_200);
            }
            @Override
            public void onError(VKError error) {
                Log.d("MenuActivity.onError", "response=" + error.errorCode);
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        View buttonOtherGames = findViewById(R.id.button_other_games);
        // When the flag is off, visibility stays as the layout sets it.
        if (AppConfig.getBoolean(AppConfig.ConfigKey.FEATURE_OTHER_GAMES_BUTTON_ENABLED)) {
            buttonOtherGames.setVisibility(View.VISIBLE);
        }

        updateNotificationButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, including after the VK login activity finishes.
        updateVkPanel();
    }
}
