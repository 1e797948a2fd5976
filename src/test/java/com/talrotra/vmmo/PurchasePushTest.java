package com.talrotra.vmmo;

import static com.talrotra.vmmo.Loopback.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talrotra.tanks.R;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.billing.gateway.PurchaseResponse;
import com.talrotra.vmmo.fcm.MyFirebaseInstanceIDService;
import com.talrotra.vmmo.fcm.MyFirebaseMessagingService;
import com.talrotra.vmmo.notifications.NotificationPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

/** The purchase and push jobs, with the payment gateway and notification API on a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePushTest {
    /**
     * With this reply registered for the gateway path, the tests expect the thank-you alert and a
     * consumed purchase.
     */
    private static final String GATEWAY_ANSWER = "[{\"status\":1,\"message\":\"ok\"}]";
    private Loopback server;
    private BillingActivity game;

    @Before
    public void start() throws Exception {
        // Static fields keep their values from one test to the next here, so the stored customer
        // id is cleared and setPaid goes back to false before each test.
        MyFirebaseInstanceIDService.customerId = null;
        org.a.a.f.setPaid(false);
        server = new Loopback();
    }

    @After
    public void stop() {
        server.close();
    }

    private PtxWebViewClient startGame() {
        // Each call builds, starts and resumes a new BillingActivity through setup() and replaces
        // game, so the returned client belongs to the newest activity.
        game = Robolectric.buildActivity(BillingActivity.class).setup().get();
        return (PtxWebViewClient) shadowOf((android.webkit.WebView) game.findViewById(R.id.webView)).getWebViewClient();
    }

    /** Follows a purchase link whose gateway is given as the payload holds it, URL-encoded. */
    private ShadowActivity.IntentForResult buy(String gateway) {
        startGame().shouldOverrideUrlLoading(null, "ptx-app://buy?game_id=g1&user_id=u1&item_to_purchase_id=gold100&payment_gateway="
                + Uri.encode(gateway));
        ShadowActivity.IntentForResult buyScreen = shadowOf(game).getNextStartedActivityForResult();
        // The purchase screen is answered with RESULT_OK and an empty intent. The activity then
        // carries on with the purchase, and the started intent is returned so callers can check
        // its request code.
        shadowOf(game).receiveResult(buyScreen.intent, Activity.RESULT_OK, new Intent());
        return buyScreen;
    }

    private static String latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Gives title and message joined by a colon and a space, e.g. "Уууупс: <text>", or null
        // while no dialog has been shown.
        return alert == null ? null : shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
    }

    @Test
    public void unpaidPurchaseSendsNothing() {
        ShadowActivity.IntentForResult buyScreen = buy(Uri.encode(server.url("/gw")));
        // The purchase screen was started with request code 10001, but with setPaid left false the
        // purchase errors out before anything reaches the gateway.
        assertEquals(10001, buyScreen.requestCode);
        assertTrue(Loopback.logged("BillingActivity", "Error purchasing"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedByTheGatewayThenConsumed() throws Exception {
        org.a.a.f.setPaid(true);
        server.answer("/gw", GATEWAY_ANSWER);
        String gateway = Uri.encode(server.url("/gw"));
        buy(gateway);
        // The gateway check finishes asynchronously, so the test polls until an alert appears.
        await(() -> latestAlert() != null);
        assertTrue(latestAlert(), latestAlert().startsWith("Спасибо за покупку!"));
        assertEquals(1, server.requests.size());
        // A recorded request splits at its first three spaces into method, path, a third field
        // that must not be the text null, and the JSON body.
        String[] request = server.requests.get(0).split(" ", 4);
        assertEquals("POST /gw", request[0] + " " + request[1]);
        assertNotEquals("null", request[2]);
        JSONObject purchase = new JSONObject(request[3]);
        String androidId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The payload joins game id, user id, the device's ANDROID_ID, 1 and the gateway as
        // written in the link with colons: g1:u1:<id>:1:<encoded url>.
        assertEquals("g1:u1:" + androidId + ":1:" + gateway, purchase.getString("developerPayload"));
        assertEquals("gold100", purchase.getString("productId"));
        assertTrue(Loopback.logged("BillingActivity", "Consumption successful"));
    }

    @Test
    public void unansweredPurchaseFailsAfterThreeTriesAndIsSentAgainAtNextStart() {
        org.a.a.f.setPaid(true);
        buy(Uri.encode(server.url("/gw")));
        await(() -> latestAlert() != null);
        assertTrue(latestAlert(), latestAlert().startsWith("Покупка не удалась"));
        // With no answer registered for /gw, the app tries three times, shows the failure alert
        // and leaves the purchase unconsumed.
        assertEquals(3, server.requests.size());
        assertFalse(Loopback.logged("BillingActivity", "Consumption"));

        server.answer("/gw", GATEWAY_ANSWER);
        // A fresh start sends the unconsumed purchase again. This fourth request now gets the
        // answer and leads to the thank-you alert.
        startGame();
        await(() -> latestAlert().startsWith("Спасибо за покупку!"));
        assertEquals(4, server.requests.size());
    }

    @Test
    public void gatewayThatIsNotAUrlFallsBackToTheStoresDefault() {
        org.a.a.f.setPaid(true);
        // Requests to any host pass through the loopback server, so the default gateway on
        // game.example can be answered. The recorded line carries the full URL, as proxied
        // requests do.
        server.proxyForAllHosts();
        server.answer("/PaymentGateway/google-play", GATEWAY_ANSWER);
        buy("not-a-url");
        await(() -> latestAlert() != null);
        assertTrue(server.requests.get(0).startsWith("POST http://game.example/PaymentGateway/google-play "));
    }

    @Test
    public void withoutBillingAPurchaseLinkShowsTheProblemAlert() throws Exception {
        // AppConfig's static properties are changed through reflection so the app sees an
        // installation source of Other. The buy link then starts no purchase screen and shows the
        // problem alert instead.
        Field properties = AppConfig.class.getDeclaredField("properties");
        properties.setAccessible(true);
        ((Properties) properties.get(null)).setProperty("installation.source", "Other");
        startGame().shouldOverrideUrlLoading(null, "ptx-app://buy?game_id=g1&user_id=u1&item_to_purchase_id=gold100");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("Уууупс: " + game.getString(R.string.iapm_problem_alert), latestAlert());
    }

    @Test
    public void gatewayAnswersAreParsedAndNonObjectsSkipped() throws Exception {
        // Only the middle element is a JSON object; the string and the number are skipped, which
        // leaves one response.
        List<PurchaseResponse> responses = PurchaseResponse.parseList(new JSONArray(
                "[\"text\",{\"status\":2,\"message\":\"done\",\"purchaseState\":0,\"notificationId\":\"n\",\"orderId\":\"o\"},5]"));
        assertEquals(1, responses.size());
        assertEquals(2, responses.get(0).getStatus());
        assertEquals("done", responses.get(0).getMessage());
    }

    private List<Notification> deliver(Intent message) {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared so the returned list holds only what this message
        // posted. The messaging service takes "from" as the sender and every other extra as a data
        // pair.
        notifications.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class, message.putExtra("from", "sender")).create().startCommand(0, 1);
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheGameUnlessSwitchedOff() {
        List<Notification> posted = deliver(new Intent().putExtra("title", "Бой").putExtra("body", "Начинается!").putExtra("mark", "m1"));
        assertEquals(1, posted.size());
        assertEquals("Бой", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Начинается!", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(BillingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m1", open.getStringExtra("mark"));
        assertTrue(Loopback.logged("FirebaseAnalytics", "NOTIFICATION_RECEIVED mark=m1"));
        // A message without a body still posts a notification whose intent carries its mark.
        posted = deliver(new Intent().putExtra("title", "t").putExtra("mark", "m3"));
        assertEquals("m3", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("mark"));

        // With notifications switched off nothing is posted, but the receipt is still logged as an
        // analytics event.
        NotificationPrefs.setNotificationsEnabled(RuntimeEnvironment.getApplication(), false);
        assertEquals(0, deliver(new Intent().putExtra("title", "t").putExtra("mark", "m2")).size());
        assertTrue(Loopback.logged("FirebaseAnalytics", "NOTIFICATION_DISABLED_RECEIVED mark=m2"));
        NotificationPrefs.setNotificationsEnabled(RuntimeEnvironment.getApplication(), true);
        // A message that holds only a notification body and no data posts nothing.
        assertEquals(0, deliver(new Intent().putExtra("gcm.notification.body", "only a notification")).size());
    }

    @Test
    public void pushTokenIsSentOnceTheCustomerIsKnownAndOnRefresh() {
        server.proxyForAllHosts();
        server.answer("/api/notification/subscribeAndroid", "ok");
        MyFirebaseInstanceIDService idService = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // Before a customer id is known, a token refresh sends no request.
        idService.onTokenRefresh();
        assertTrue(server.requests.isEmpty());

        // Saving customer 42 sends the token at once, as a GET to the subscribe endpoint with app
        // id, customer id and token.
        startGame().saveCustomerId("42");
        String expected = "GET http://apiserver.game.example/api/notification/subscribeAndroid?app_id=5000001&customer_id=42&endpoint="
                + FirebaseInstanceId.getInstance().getToken() + " ";
        await(() -> server.requests.size() == 1);
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith(expected));
        // onStartCommand runs onTokenRefresh on a new thread, which sends the token again for the
        // customer already known.
        idService.onStartCommand(new Intent(), 0, 1);
        await(() -> server.requests.size() == 2);
        assertTrue(server.requests.get(1).startsWith(expected));

        // With the server closed the send fails, and the failure is logged.
        server.close();
        idService.onTokenRefresh();
        assertTrue(Loopback.logged("FcmTokenSender", "Error sending"));
    }
}
