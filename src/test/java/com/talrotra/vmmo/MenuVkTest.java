/*
 * Exercises the menu screen and the VK screens it opens, with a loopback server answering VK's
 * API. The tests cover the notification toggle, the other-games and share intents, the about
 * screen, and VK sign-in and sign-out with the profile panel and avatar. They also cover joining
 * groups, the invite offer and the friend invite list, and the VK login dialog on the game screen.
 * Answers are registered before the action that requests them. await idles the main looper until
 * asynchronous callbacks have updated the views.
 */
package com.talrotra.vmmo;

import static com.talrotra.vmmo.Loopback.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotra.tanks.R;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.notifications.NotificationPrefs;
import com.talrotra.vmmo.vk.InviteVkActivity;
import com.talrotra.vmmo.vk.InviteVkDialog;
import com.talrotra.vmmo.vkfriends.AvatarLoader;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

/** The menu, about and VK jobs, with VK's API on a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class MenuVkTest {
    private Loopback vk;
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    @Before
    public void start() throws Exception {
        // The static token is cleared so the menu starts signed out.
        MainActivity.accessToken = null;
        vk = new Loopback();
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        menu = controller.get();
    }

    @After
    public void stop() {
        vk.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns the class name and group id extra of the next started activity, for example
        // "…InviteVkActivity 5000002". It returns null when nothing was started.
        return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("group_id");
    }

    @Test
    public void notificationButtonSaysWhatItWillDoAndFlipsTheSetting() {
        // The button shows the action a click would take, so with notifications on it offers to
        // turn them off.
        assertEquals(menu.getString(R.string.button_notification_off_text), text(menu, R.id.button_notifications));
        menu.findViewById(R.id.button_notifications).performClick();
        assertFalse(NotificationPrefs.isNotificationsEnabled(menu));
        assertEquals(menu.getString(R.string.button_notification_on_text), text(menu, R.id.button_notifications));
        menu.findViewById(R.id.button_notifications).performClick();
        assertTrue(NotificationPrefs.isNotificationsEnabled(menu));
    }

    @Test
    public void otherGamesOpensThePlayStoreAppWhenInstalledElseAnyApp() {
        View button = menu.findViewById(R.id.button_other_games);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        // With no store app able to resolve the link, the view intent has no component, so any app
        // that handles the URL may open it.
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", open.getDataString());
        assertNull(open.getComponent());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.android.vending.StoreActivity";
        store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Registering a resolver for the same view intent makes the menu pin the intent to the
        // store's package and add FLAG_ACTIVITY_NEW_TASK.
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, open.getData()), store);
        button.performClick();
        open = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.android.vending", open.getComponent().getPackageName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shareSendsTheSharingTextWhole() {
        menu.buttonShareOnClick(null);
        Intent send = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text must arrive unchanged, non-ASCII characters included.
        assertEquals("Играю в танки онлайн, присоединяйся: http://game.example/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsLabelVersionAndCopyrightAndClosesOnTap() {
        menu.buttonAboutOnClick(null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("Танки онлайн", text(about, R.id.text_game));
        assertEquals("Версия 1.0", text(about, R.id.text_version));
        // The current year is computed at run time, so this assertion keeps holding as years pass.
        assertTrue(text(about, R.id.text_copyright).contains("Copyright " + Calendar.getInstance().get(Calendar.YEAR)));
        ((View) about.findViewById(R.id.text_game).getParent()).performClick();
        // Clicking the game label's parent, just above, must close the screen.
        assertTrue(about.isFinishing());
    }

    @Test
    public void vkSignInShowsProfileAndSignOutForgetsIt() throws Exception {
        // The app's launcher icon file is served as /a.png. users.get returns a profile whose
        // photo_200 points at it.
        vk.answer("/a.png", Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png")));
        vk.answer("/users.get", "{\"response\":[{\"id\":77,\"first_name\":\"Иван\",\"last_name\":\"Петров\",\"photo_200\":\""
                + vk.url("/a.png") + "\"}]}");
        View panel = menu.findViewById(R.id.panel_vk);
        assertEquals(View.GONE, panel.getVisibility());
        menu.findViewById(R.id.button_enter_vk).performClick();
        Intent signIn = shadowOf(menu).getNextStartedActivityForResult().intent;
        // The result is delivered while the activity is paused. The static token is set at once,
        // but the panel only appears after resume.
        controller.pause();
        shadowOf(menu).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-9").putExtra("user_id", "77"));
        assertEquals("tok-9", MainActivity.accessToken);
        controller.resume();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.button_enter_vk).getVisibility());
        ImageView avatar = menu.findViewById(R.id.vk_avatar);
        await(() -> avatar.getDrawable() != null);
        assertEquals("Иван Петров", text(menu, R.id.vk_username));
        // The first recorded request must carry the photo_200 field and the new token.
        assertTrue(vk.requests.get(0).contains("fields=photo_200") && vk.requests.get(0).contains("access_token=tok-9"));
        Drawable shown = avatar.getDrawable();
        assertEquals(200, ((BitmapDrawable) shown).getBitmap().getWidth());
        // A second loader is pointed at a missing path, which answers 404. After it finishes, the
        // avatar still shows the earlier drawable, so a failed load leaves the image as it was.
        AvatarLoader failed = new AvatarLoader(avatar);
        failed.execute(vk.url("/missing.png"));
        await(() -> failed.getStatus() == AsyncTask.Status.FINISHED);
        assertSame(shown, avatar.getDrawable());

        // Cookies are cleared, so the check below shows that sign-out sets game cookies again.
        CookieManager.getInstance().removeAllCookies(null);
        menu.buttonExitVkOnClick(null);
        assertFalse(VKSdk.isLoggedIn());
        assertNull(MainActivity.accessToken);
        assertNotNull(CookieManager.getInstance().getCookie("http://game.example/"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_enter_vk).getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void joiningAGroupOpensTheInviteOrOffersItAndAnErrorOpensNothing() {
        // An answer of 1 opens the invite list for that group straight away. An answer of 0 shows
        // the invite offer dialog instead, and only its button opens the list.
        vk.answer("/groups.join", "{\"response\":1}");
        menu.buttonVKPublicOnClick(null);
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(InviteVkActivity.class.getName() + " 78616012", started(menu));

        vk.answer("/groups.join", "{\"response\":0}");
        menu.buttonGamePublicOnClick(null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof InviteVkDialog);
        // The dialog alone must not also start the list.
        assertNull(started(menu));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(InviteVkActivity.class.getName() + " 5000002", started(menu));

        // An error answer is logged with its code under MenuActivity.onError and opens nothing.
        vk.answer("/groups.join", "{\"error\":{\"error_code\":15,\"error_msg\":\"Access denied\"}}");
        menu.buttonGamePublicOnClick(null);
        await(() -> Loopback.logged("MenuActivity.onError", "15"));
        assertNull(started(menu));
        // Index 2 is the third groups.join in this test, and it shows the group id sent as a query
        // parameter.
        assertTrue(vk.requests.get(2).contains("/groups.join?group_id=5000002"));
    }

    private View row(ListView list, int position) {
        // Builds a new row with no recycled view, so it reflects the adapter's current state.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void inviteListsFriendsAndChecksEachInvitedOne() {
        // Two friends without photos, so the list should show two rows with full names.
        vk.answer("/friends.get", "{\"response\":{\"count\":2,\"items\":[{\"id\":5,\"first_name\":\"Анна\",\"last_name\":\"Ли\"},"
                + "{\"id\":6,\"first_name\":\"Олег\",\"last_name\":\"Ким\"}]}}");
        vk.answer("/groups.invite", "{\"response\":1}");
        InviteVkDialog.openInvite(menu, "5000002");
        InviteVkActivity invite = Robolectric.buildActivity(InviteVkActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = invite.getListView();
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Анна Ли", ((TextView) row(list, 0).findViewById(R.id.vk_friend_username)).getText().toString());
        // An uninvited friend shows the arrow. After a successful invite the check shows and the
        // arrow hides.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.vk_friend_arrow).getVisibility());

        list.performItemClick(row(list, 0), 0, 0);
        await(() -> row(list, 0).findViewById(R.id.vk_friend_check).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.vk_friend_arrow).getVisibility());
        // The invite goes out as groups.invite with the group id from the intent and friend id 5.
        assertTrue(vk.requests.stream().anyMatch(r -> r.contains("/groups.invite?group_id=5000002&user_id=5")));

        // The answer becomes an error, so inviting the second friend fails. The code is logged and
        // the row keeps its arrow.
        vk.answer("/groups.invite", "{\"error\":{\"error_code\":100,\"error_msg\":\"bad\"}}");
        list.performItemClick(row(list, 1), 1, 1);
        await(() -> Loopback.logged("InviteVkActivity.onError", "100"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.vk_friend_arrow).getVisibility());

        // This list is opened by the menu's invite button, and a tap in it sends apps.sendRequest,
        // as asserted below.
        menu.buttonInviteOnClick(null);
        InviteVkActivity appInvite = Robolectric.buildActivity(InviteVkActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        await(() -> appInvite.getListView().getAdapter() != null);
        vk.answer("/apps.sendRequest", "{\"response\":1}");
        // A null view is passed, and InviteVkActivity's handler uses only the position.
        appInvite.getListView().performItemClick(null, 1, 1);
        await(() -> row(appInvite.getListView(), 1).findViewById(R.id.vk_friend_check).getVisibility() == View.VISIBLE);
        assertTrue(vk.requests.stream().anyMatch(r -> r.contains("/apps.sendRequest?user_id=6&type=invite")));
    }

    @Test
    public void vkLoginDialogStartsVkSignInFromTheGameScreen() {
        BillingActivity game = Robolectric.buildActivity(BillingActivity.class).setup().get();
        PtxWebViewClient client = (PtxWebViewClient) shadowOf((android.webkit.WebView) game.findViewById(R.id.webView)).getWebViewClient();
        // The bridge call shows the VK login dialog. Its positive button calls VKSdk.login, which
        // starts VK sign-in for result with the SDK's request code.
        client.showLoginDialog("true");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        assertEquals(VKSdk.VK_SDK_REQUEST_CODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }
}
