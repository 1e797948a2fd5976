/*
 * Drives the game screen activity under Robolectric, with the JVM's HTTP proxy pointed at a
 * loopback server. The tests cover start-up cookies and buttons, link routing in the web view
 * client, page start and finish, the JavaScript bridge, the back key, pull-to-refresh, load
 * errors, the rate prompt schedule, VK sign-in on resume and notification marks. Each test gets a
 * fresh activity from start(), which first clears the static VK token and customer id so tests do
 * not share values. Cases that need a new activity call start() again.
 */
package com.talrotra.vmmo;

import static com.talrotra.vmmo.Loopback.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.talrotra.tanks.R;
import com.talrotra.vmmo.AppConfig.ConfigKey;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.fcm.MyFirebaseInstanceIDService;
import com.talrotra.vmmo.vk.VkLoginDialog;
import com.talrotra.vmmo.vk.VkUrlBuilder;
import com.talrotra.vmmo.widget.SwipeRefreshLayoutV19;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/** The game screen's jobs, from the launcher as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * The controller is kept so tests can pause and resume the same activity.
     */
    private ActivityController<BillingActivity> controller;
    private BillingActivity activity;
    private PtxWebView web;
    private ShadowWebView webShadow;
    /**
     * The activity's own client, taken from the shadow so its routing and bridge methods can be
     * called directly.
     */
    private PtxWebViewClient client;
    private Loopback server;

    @Before
    public void start() throws Exception {
        // These statics outlive any activity, so they are reset before each test.
        MainActivity.accessToken = null;
        MyFirebaseInstanceIDService.customerId = null;
        server = new Loopback();
        // Sets http.proxyHost and http.proxyPort to the server, so plain HTTP that honours these
        // properties goes there and not to the network.
        server.proxyForAllHosts();
        start(launch());
    }

    @After
    public void stop() {
        server.close();
    }

    private static Intent launch() {
        return new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class);
    }

    private void start(Intent intent) {
        // setup() runs the full lifecycle to visible, so the web view and its client exist before
        // they are looked up.
        controller = Robolectric.buildActivity(BillingActivity.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webView);
        webShadow = shadowOf(web);
        client = (PtxWebViewClient) webShadow.getWebViewClient();
    }

    private String startedClass() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started activities in order. Calling this when nothing was started throws a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String config(ConfigKey key) {
        return AppConfig.getValue(key);
    }

    private String signInToVk(Activity from) {
        // Answers the next activity started for result with RESULT_OK, token tok-1 and user 77, as
        // the VK sign-in screen would. The activity's result handling then takes it from there.
        Intent data = new Intent().putExtra("access_token", "tok-1").putExtra("user_id", "77");
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        return "tok-1";
    }

    @Test
    public void settingsAreLoadedWhole() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GamesOnlineApp);
        // The whole sharing text, non-ASCII characters included, must come back from getValueUtf8
        // unchanged.
        assertEquals("Играю в танки онлайн, присоединяйся: http://game.example/",
                AppConfig.getValueUtf8(ConfigKey.SHARING_TEXT));
    }

    @Test
    public void mainScreenLoadsEntryPointSetsCookiesAndButtonsWork() {
        assertEquals(config(ConfigKey.ENTRY_POINT), webShadow.getLastLoadedUrl());
        assertTrue("the app's flags survive the start", (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_INSTALLED) != 0);
        String cookies = CookieManager.getInstance().getCookie(config(ConfigKey.URL_HOME));
        assertTrue(cookies, cookies.contains("ptxDevice=Android") && cookies.contains("ptxInstallSrc=GooglePlay")
                && cookies.contains("ptxScreenWidth="));

        // The bar is the shop button's grandparent. Its first child acts as the home button and
        // its second opens the menu, as the assertions below show.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.buttonShop).getParent().getParent();
        bar.getChildAt(0).performClick();
        assertEquals(config(ConfigKey.URL_HOME), webShadow.getLastLoadedUrl());
        // Loading home through the button carries the entry point as the Referer header.
        assertEquals(config(ConfigKey.ENTRY_POINT), webShadow.getLastAdditionalHttpHeaders().get("Referer"));
        activity.findViewById(R.id.buttonShop).performClick();
        assertEquals(config(ConfigKey.URL_SHOP), webShadow.getLastLoadedUrl());
        bar.getChildAt(1).performClick();
        assertEquals(MenuActivity.class.getName(), startedClass());
    }

    @Test
    public void linksAreRouted() {
        // A link with fail=1 loads the home URL instead, while a plain site link is loaded as
        // given.
        client.shouldOverrideUrlLoading(web, "http://game.example/?fail=1");
        assertEquals(config(ConfigKey.URL_HOME), webShadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "http://game.example/forum");
        assertEquals("http://game.example/forum", webShadow.getLastLoadedUrl());

        // With no token, the passport VK link starts VK sign-in for result. After sign-in, the
        // same link loads the passport URL built from the token.
        client.shouldOverrideUrlLoading(web, "http://passport.game.example/login/vk?next=1");
        String token = signInToVk(activity);
        client.shouldOverrideUrlLoading(web, "http://passport.game.example/login/vk?next=1");
        assertEquals(VkUrlBuilder.getLoginUrl(token), webShadow.getLastLoadedUrl());

        // Cookies are cleared first, so the check below shows that logout sets the install cookie
        // again.
        CookieManager.getInstance().removeAllCookies(null);
        client.shouldOverrideUrlLoading(web, "http://game.example/logout?x=1");
        assertFalse(VKSdk.isLoggedIn());
        assertTrue(CookieManager.getInstance().getCookie(config(ConfigKey.URL_HOME)).contains("ptxInstallSrc"));
        assertEquals(config(ConfigKey.URL_HOME), webShadow.getLastLoadedUrl());

        // Both the fixed ptx-app scheme and the billing scheme from resources must start a
        // purchase for result with request code 10001, passing the item id as the sku extra.
        for (String scheme : new String[] {"ptx-app", activity.getString(R.string.billing_scheme)}) {
            client.shouldOverrideUrlLoading(web, scheme + "://buy?payment_gateway=gw&game_id=g&user_id=u&item_to_purchase_id=gold");
            ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(10001, buy.requestCode);
            assertEquals("gold", buy.intent.getStringExtra("sku"));
        }
    }

    @Test
    public void pageFinishedStopsSpinnerHidesSplashAndBridgeWorks() throws Exception {
        SwipeRefreshLayoutV19 swipe = activity.findViewById(R.id.progressbar);
        // refreshing is private, so reflection is used to read whether page start and finish
        // toggled the bar.
        java.lang.reflect.Field refreshing = SwipeRefreshLayoutV19.class.getDeclaredField("refreshing");
        refreshing.setAccessible(true);
        client.onPageStarted(web, "http://game.example/", null);
        assertTrue(refreshing.getBoolean(swipe));
        client.onPageFinished(web, "http://game.example/");
        assertFalse(refreshing.getBoolean(swipe));
        // The splash is still present right after the finish. await then idles the main looper
        // until both the splash and the logo views are gone.
        assertNotNull(activity.findViewById(R.id.screenHomeSplash));
        await(() -> activity.findViewById(R.id.screenHomeSplash) == null && activity.findViewById(R.id.talrotraLogo) == null);

        client.setBankButtonEnabled("false");
        assertFalse(activity.findViewById(R.id.buttonShop).isEnabled());
        client.setBankButtonEnabled("true");
        assertTrue(activity.findViewById(R.id.buttonShop).isEnabled());

        // A non-numeric id leaves the static null, and a numeric one is stored as a Long.
        client.saveCustomerId("word");
        assertNull(MyFirebaseInstanceIDService.customerId);
        client.saveCustomerId("42");
        assertEquals(Long.valueOf(42), MyFirebaseInstanceIDService.customerId);

        client.onPageFinished(web, "http://game.example/");
        // The script loaded on page finish contains if(true) here. After the bridge calls below it
        // contains if(false).
        assertTrue(webShadow.getLastLoadedUrl().contains("if(true)"));
        // The bridge methods are called from another thread, as WebView JavaScript interface calls
        // are. Idling the main looper afterwards runs whatever they posted.
        Thread bridge = new Thread(() -> { client.showLoginDialogOnLanding("true"); client.showLoginDialog("true"); });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The two bridge calls together show exactly one dialog, and that dialog is the VK login
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof VkLoginDialog);
        client.onPageFinished(web, "http://game.example/");
        assertTrue(webShadow.getLastLoadedUrl().contains("if(false)"));
    }

    private void pressBack() {
        // Calls onKeyDown directly, so the activity's back handling runs without going through the
        // window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyGoesBackExceptOnHomeUrls() {
        // With history reported, the current URL alone decides whether back goes back or finishes
        // the activity.
        webShadow.setCanGoBack(true);
        web.loadUrl("http://game.example/forum");
        pressBack();
        assertEquals(1, webShadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Each home URL form makes back finish the activity, including any http URL that contains
        // URL_HOME_CONTAINS. A fresh activity is built for each case so an earlier finish does not
        // carry over.
        for (String home : new String[] {config(ConfigKey.URL_HOME), config(ConfigKey.URL_HOME_AUTHORIZED),
                "http://" + config(ConfigKey.URL_HOME_CONTAINS) + "?a=1", config(ConfigKey.URL_HOME_NOT_AUTHORIZED)}) {
            start(launch());
            webShadow.setCanGoBack(true);
            web.loadUrl(home);
            pressBack();
            assertTrue(home, activity.isFinishing());
        }

        start(launch());
        webShadow.setCanGoBack(true);
        web.loadUrl("http://game.example/forum");
        // With no active network, back does not go back. It opens the connection error screen and
        // loads a black page into the web view.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pressBack();
        assertEquals(0, webShadow.getGoBackInvocations());
        assertEquals(ConnectionErrorActivity.class.getName(), startedClass());
        assertTrue(webShadow.getLastLoadDataWithBaseURL().data.contains("bgcolor=\"black\""));
    }

    private void pull(View view) {
        long now = SystemClock.uptimeMillis();
        // The three events are down at y 20, move to 120 and up at 400, all at x 100. The 100 px
        // move passes the touch slop, and the 380 px total passes the 64 dp pull distance.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 400}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
    }

    @Test
    public void pullToRefreshReloadsOnlyAtTheTop() {
        View swipe = activity.findViewById(R.id.progressbar);
        int reloads = webShadow.getReloadInvocations();
        // The web view is scrolled away from its top, so the same pull must not reload the page.
        web.scrollTo(0, 300);
        pull(swipe);
        assertEquals(reloads, webShadow.getReloadInvocations());
        web.scrollTo(0, 0);
        pull(swipe);
        assertEquals(reloads + 1, webShadow.getReloadInvocations());
    }

    @Test
    public void loadErrorOpensErrorPageWhoseButtonClosesIt() {
        // The host-lookup error code starts the connection error activity, and that screen is then
        // built from the intent.
        client.onReceivedError(web, -2, "host lookup", "http://game.example/");
        Intent error = shadowOf(activity).getNextStartedActivity();
        ConnectionErrorActivity page = Robolectric.buildActivity(ConnectionErrorActivity.class, error).setup().get();
        WebView pageView = page.findViewById(R.id.root_view);
        // The error page's HTML calls back into the activity through the android bridge object,
        // and the test calls the same method directly.
        assertTrue(shadowOf(pageView).getLastLoadDataWithBaseURL().data.contains("android.buttonFinishOnClick()"));
        page.buttonFinishOnClick();
        assertTrue(page.isFinishing());
    }

    private static void daysPass(SharedPreferences prefs, long days) {
        // Stores launchDate the given number of days plus one second in the past, so the elapsed
        // time is just past that whole day count.
        prefs.edit().putLong("launchDate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - 1000).commit();
    }

    @Test
    public void rateMeShowsAfterOneThreeSevenAndFourteenDaysUntilRated() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("appRater", 0);
        // The first check only records the launch date.
        assertFalse("first launch is only recorded", RateMeActivity.shouldShowRateDialog(context));
        daysPass(prefs, 0);
        assertFalse(RateMeActivity.shouldShowRateDialog(context));
        // For each gap, one day short shows nothing, and the full gap makes the next start of the
        // game screen open the rate prompt. The second 14 checks that a 14-day gap still works
        // after the last listed step.
        for (long gap : new long[] {1, 3, 7, 14, 14}) {
            daysPass(prefs, gap - 1);
            assertFalse(RateMeActivity.shouldShowRateDialog(context));
            daysPass(prefs, gap);
            start(launch());
            assertEquals(RateMeActivity.class.getName(), startedClass());
        }

        RateMeActivity rate = Robolectric.buildActivity(RateMeActivity.class).setup().get();
        WebView pageView = rate.findViewById(R.id.root_view);
        assertTrue(shadowOf(pageView).getLastLoadDataWithBaseURL().data.contains("android.buttonRateOnClick()"));
        rate.buttonRateOnClick();
        // Rating opens the store details page for the app's package and finishes the prompt.
        assertEquals("market://details?id=com.talrotra.tanks", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
        // With checkActivities(true), the second click's market intent cannot be resolved. The
        // call must not throw, and 30 days later no prompt shows, so the app counts as rated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Robolectric.buildActivity(RateMeActivity.class).setup().get().buttonRateOnClick();
        daysPass(prefs, 30);
        assertFalse(RateMeActivity.shouldShowRateDialog(context));
    }

    @Test
    public void vkTokenSignsTheSiteInOnNextResume() {
        int reloads = webShadow.getReloadInvocations();
        // A resume with no new token reloads the web view once.
        controller.pause().resume();
        assertEquals(reloads + 1, webShadow.getReloadInvocations());

        client.shouldOverrideUrlLoading(web, "http://passport.game.example/login/vk");
        String token = signInToVk(activity);
        // The first resume after sign-in loads the passport URL for the token. Once another page
        // is loaded, a further resume does not load it again.
        controller.pause().resume();
        assertEquals(VkUrlBuilder.getLoginUrl(token), webShadow.getLastLoadedUrl());
        web.loadUrl("http://game.example/main");
        controller.pause().resume();
        assertEquals("http://game.example/main", webShadow.getLastLoadedUrl());

        // The token reaches the SDK here without the activity's result handler. The resume below
        // must still sign the site in, so the activity takes the token from the SDK.
        VKSdk.logout();
        MainActivity.accessToken = null;
        VKSdk.onActivityResult(VKSdk.VK_SDK_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "tok-2"), new com.vk.sdk.VKCallback<VKAccessToken>() {
                    public void onResult(VKAccessToken result) {
                    }

                    public void onError(com.vk.sdk.api.VKError error) {
                    }
                });
        controller.pause().resume();
        assertEquals(VkUrlBuilder.getLoginUrl("tok-2"), webShadow.getLastLoadedUrl());
    }

    @Test
    public void openedFromNotificationLogsTheMark() {
        // The mark extra on the launch intent must be logged under the analytics tag as a
        // notification-opened event.
        start(launch().putExtra("mark", "spring-sale"));
        assertTrue(Loopback.logged("FirebaseAnalytics", "NOTIFICATION_OPENED mark=spring-sale"));
    }
}
