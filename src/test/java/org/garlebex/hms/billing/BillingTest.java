/*
 * Robolectric tests of sign-in and payment around HMSBillingManager. Each test starts the game
 * activity, takes the Huawei screens it opens for a result from the activity shadow and feeds
 * results back through receiveResult. It then checks logs, shared preferences, toasts and stub
 * state. Stub fields such as HuaweiIdAuthManager.signedIn and IapClient.OWNED_DATA are set before
 * startGame, because the start itself attempts login and delivers owned purchases. One test runs a
 * local DataCenter HTTP server to capture the upload of a failed payment.
 */
package org.garlebex.hms.billing;

import static org.garlebex.TestSupport.idle;
import static org.garlebex.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.sun.net.httpserver.HttpServer;

import org.garlebex.TestSupport;
import org.garlebex.data.DataUploader;
import org.garlebex.hms.billing.common.CipherUtil;
import org.garlebex.hms.media.SplashActivity;
import org.garlebex.player.PlayerMainActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import datacenter.DataCenter;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test so that loaders, throttles and stub fields start from their
        // initial values, whatever earlier tests changed.
        TestSupport.newProcess();
    }

    /** The next Huawei screen the game opened, skipping plain activity starts. */
    private static ShadowActivity.IntentForResult nextScreen(Activity game) {
        ShadowActivity.IntentForResult screen;
        // Each call takes one recorded start off the shadow's queue. Plain startActivity routes
        // through startActivityForResult with code -1, so negative codes are skipped; null ends
        // the loop when nothing is left.
        do {
            screen = shadowOf(game).getNextStartedActivityForResult();
        } while (screen != null && screen.requestCode < 0);
        return screen;
    }

    private static SharedPreferences prefs(Activity game, String name) {
        return game.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void signInScreenResultFetchesPlayerBeginsGameAndSavesLogin() {
        PlayerMainActivity game = TestSupport.startGame().get();
        // With no account stubbed, the start opens the sign-in screen first, under request code
        // SIGN_IN_INTENT.
        ShadowActivity.IntentForResult signIn = nextScreen(game);
        assertEquals(HuaweiIdAuthService.SIGN_IN_ACTION, signIn.intent.getAction());
        assertEquals(HMSBillingManager.SIGN_IN_INTENT, signIn.requestCode);

        // The account is stubbed before receiveResult so that the handler for SIGN_IN_INTENT finds
        // a signed-in player; the empty result intent carries nothing itself.
        HuaweiIdAuthManager.signedIn = new AuthHuaweiId("id-7", "Lin");
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        // The asserts follow the chain one sign-in result sets off: the game-begin player event, a
        // session id, the real-name and adult check, the player's name passed on, and finally the
        // login flag and id saved under ZCS_LOGIN.
        assertTrue(logged("PlayersClient", "submitPlayerEvent GAMEBEGIN player=id-7"));
        assertTrue(logged("HMS_BILLING", "gameBegin onSuccess sessionId:"));
        assertTrue(logged("HMS_BILLING", "gamePlayExtra onSuccess IsRealName: true, IsAdult: true"));
        assertTrue(logged("TapDB", "setName Lin"));
        SharedPreferences login = prefs(game, "ZCS_LOGIN");
        assertTrue(login.getBoolean("LOGIN_STATE", false));
        assertEquals("id-7", login.getString("UNIQUE_ID", null));
    }

    @Test
    public void notSignedInOpensLoginDialogWhoseConfirmSignsInAgain() {
        PlayerMainActivity game = TestSupport.startGame().get();
        // Drains the sign-in screen opened by the start, so the later null check only sees starts
        // caused by the dialog.
        nextScreen(game);
        // With signedIn still null, getCurrentPlayer fails and a login dialog is posted instead of
        // a screen; idle runs that post.
        HMSBillingManager.getCurrentPlayer();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(nextScreen(game));
        // The positive button opens the sign-in screen again, after one more looper run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HuaweiIdAuthService.SIGN_IN_ACTION, nextScreen(game).intent.getAction());
    }

    @Test
    public void accountWithoutRealNameGetsNoSignInScreen() {
        AuthHuaweiId account = new AuthHuaweiId("id-8", "Kid");
        // realName false makes login fail with the logged real-name error, and no sign-in screen
        // is opened afterwards.
        account.realName = false;
        HuaweiIdAuthManager.signedIn = account;
        PlayerMainActivity game = TestSupport.startGame().get();
        assertTrue(logged("HMS_BILLING", "onLogin onFailure: No realname error"));
        assertNull(nextScreen(game));
    }

    @Test
    public void unpaidPaymentRecordsTheFailureAndUploadsItWithChannelAndOaid() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back for SERVER_URL. The handler
        // adds each received body to the queue.
        HttpServer centre = DataCenter.start(0, received::add);
        DataUploader.SERVER_URL = "http://127.0.0.1:" + centre.getAddress().getPort() + "/upload";
        try {
            // Stubbed before any activity starts, so that the uploaded pay event can carry it.
            MdidSdkHelper.oaid = "oaid-1";
            Robolectric.buildActivity(SplashActivity.class).setup();
            PlayerMainActivity game = TestSupport.startGame().get();
            nextScreen(game);
            // commodity3 has a price, so payNew opens the payment screen under
            // Constants.requestCode.
            HMSBillingManager.payNew("commodity3");
            ShadowActivity.IntentForResult pay = nextScreen(game);
            assertEquals(IapClient.PAY_ACTION, pay.intent.getAction());
            assertEquals(Constants.requestCode, pay.requestCode);
            // A cancelled result with no data counts as unpaid. It raises failed_commodity3 to 1
            // and leaves the request id in the unchecked set.
            shadowOf(game).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);

            assertEquals(1, prefs(game, "purchase_record").getInt("failed_commodity3", 0));
            assertTrue(prefs(game, "pay_request_ids").contains("UN_CHECK_PAY_REQUEST_IDS"));
            JSONObject event;
            // If nothing arrives within ten seconds, poll returns null and the JSONObject
            // constructor throws, so the test fails instead of hanging.
            do {
                // The ad events of the start (the rewarded video's first load finds no ad) come too.
                event = new JSONObject(received.poll(10, TimeUnit.SECONDS));
            } while (!event.getString("kind").equals("pay"));
            assertEquals("1800", event.getString("money"));
            assertFalse(event.getBoolean("success"));
            assertEquals("A", event.getString("channel"));
            assertEquals("oaid-1", event.getString("oaid"));
            assertEquals(game.getPackageName(), event.getString("package"));
        } finally {
            // Runs even when an assertion fails. It closes the port and puts the default upload
            // address back for later tests.
            centre.stop(0);
            DataUploader.SERVER_URL = "http://127.0.0.1:8765/upload";
        }
    }

    @Test
    public void payTakesTheProductBeforeTheCommaAndRecordsUnknownProductsOnly() {
        PlayerMainActivity game = TestSupport.startGame().get();
        nextScreen(game);
        // payOld keeps only the text before the first comma as the productId of the payment
        // screen.
        HMSBillingManager.payOld("commodity20001,vip", "result");
        assertEquals("commodity20001", nextScreen(game).intent.getStringExtra("productId"));

        // gift has no price, so no screen opens and the purchase is counted straight into
        // bought_gift.
        HMSBillingManager.payNew("gift");
        assertNull("no payment screen for a product without a price", nextScreen(game));
        assertEquals(1, prefs(game, "purchase_record").getInt("bought_gift", 0));
    }

    @Test
    public void purchaseRecordSurvivesAReload() {
        PlayerMainActivity game = TestSupport.startGame().get();
        HMSBillingManager.payNew("gift");
        // A second activity is built with no newProcess in between. Reading 2 through the first
        // activity's preferences shows that the counter lives in shared preferences, not in either
        // activity.
        TestSupport.startGame();
        HMSBillingManager.payNew("gift");
        assertEquals(2, prefs(game, "purchase_record").getInt("bought_gift", 0));
    }

    @Test
    public void ownedAndPaidPurchasesStopAtTheSignatureCheck() throws Exception {
        String purchase = new JSONObject().put("productId", "commodity3").put("orderId", "o-1")
                .put("price", 1800).put("purchaseToken", "t-1").toString();
        // Owned data and signatures form matching lists read at start, so both are filled before
        // startGame. Delivery is attempted and logged, but this signature does not pass the check.
        IapClient.OWNED_DATA.add(purchase);
        IapClient.OWNED_SIGNATURES.add("c2lnbg==");
        ActivityController<PlayerMainActivity> game = TestSupport.startGame();
        assertTrue(logged("HMS_BILLING", "deliverProduct inAppPurchaseData:" + purchase));

        Intent paid = new Intent().putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra("inAppPurchaseData", purchase).putExtra("inAppDataSignature", "c2lnbg==");
        // Records the request first, so that receiveResult can match the intent to
        // Constants.requestCode.
        game.get().startActivityForResult(new Intent(IapClient.PAY_ACTION), Constants.requestCode);
        shadowOf(game.get()).receiveResult(new Intent(IapClient.PAY_ACTION), Activity.RESULT_OK, paid);

        // A passing check would consume the purchase, call back into the game, show a toast and
        // count bought_commodity3; each of these is asserted absent.
        assertEquals("nothing consumed", 1, IapClient.OWNED_DATA.size());
        assertFalse(logged("UnityPlayer", "CallBackForIap"));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, prefs(game.get(), "purchase_record").getInt("bought_commodity3", 0));
    }

    @Test
    public void signatureCheckRefusesOtherContentAndMalformedKeys() throws Exception {
        // A new key pair per run. doCheck must accept the exact signed text with the matching
        // Base64 public key. It must refuse changed text, a string that is no key, and the app's
        // own key from getPublicKey, which did not sign it.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(keys.getPrivate());
        signer.update("order-1".getBytes(StandardCharsets.UTF_8));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(CipherUtil.doCheck("order-1", sign, key));
        assertFalse(CipherUtil.doCheck("order-2", sign, key));
        assertFalse(CipherUtil.doCheck("order-1", sign, "not a key"));
        assertFalse(CipherUtil.doCheck("order-1", sign, CipherUtil.getPublicKey()));
    }

    @Test
    public void toastMsgShowsItsText() {
        TestSupport.startGame();
        // ShadowToast records the latest toast shown, so its text can be read back.
        HMSBillingManager.toastMsg("Welcome");
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
