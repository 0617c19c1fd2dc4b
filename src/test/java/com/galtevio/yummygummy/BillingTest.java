/*
 * Drives GooglePlayBillingService against a test Play store and reads what the service sends to
 * Unity's Store object. Each test gets a new RSA key pair. Purchase data signed with the private
 * key must verify against the public key given to the service, so a test makes verification fail
 * by signing some other text. bound() brings a service to the point where initialization has been
 * answered.
 */
package com.galtevio.yummygummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.PlayStoreStandIn;
import com.meldelix.payments.BillingContext;
import com.meldelix.payments.GooglePlayBillingService;
import com.meldelix.payments.UnityHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends GameTestBase {
    /**
     * A fresh store for each test instance. installStore hands it to the game before each test,
     * and a test may install its own in its place.
     */
    private final PlayStoreStandIn store = new PlayStoreStandIn();
    private KeyPair keys;
    private String publicKey;

    @Before
    public void installStore() throws Exception {
        UnityConsole.installPlayStore(store);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // The service receives the public key as Base64 of its X.509 encoding, which is the form
        // getEncoded gives for RSA.
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private String purchaseData(String token) {
        // The tests compare this string verbatim with INAPP_PURCHASE_DATA, so the service must
        // pass purchase data to Unity unchanged.
        return "{\"productId\":\"gem_pack\",\"purchaseToken\":\"" + token + "\"}";
    }

    private String sign(String data) throws Exception {
        // Signs the platform-default bytes of the text with SHA1withRSA; verification succeeds
        // only for the exact string that was signed.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private GooglePlayBillingService bound(String key) throws Exception {
        GooglePlayBillingService service = new GooglePlayBillingService("Store", key);
        assertTrue(service.bindService());
        // Settling here lets the initialization callback go out. It stays in the log but carries
        // another method name, so later replies calls skip it.
        unity();
        return service;
    }

    /** The JSON of each message that Unity's Store object got by that method since the last call. */
    private static List<JSONObject> replies(String method) throws Exception {
        String prefix = "Store " + method + " ";
        List<JSONObject> replies = new ArrayList<JSONObject>();
        for (String message : unity()) {
            if (message.startsWith(prefix)) {
                replies.add(new JSONObject(message.substring(prefix.length())));
            }
        }
        // Clearing drops the messages of every method, so a second replies call for a different
        // method made right after finds nothing.
        ShadowLog.clear();
        return replies;
    }

    @Test
    public void bindingInitializesAndPurchaseUpdatesQueryAgainUntilUnbound() throws Exception {
        GooglePlayBillingService service = new GooglePlayBillingService("Store", publicKey);
        // Construction alone registers the service in BillingContext, before any binding.
        assertSame(service, BillingContext.getBillingService());
        assertTrue(service.bindService());
        assertEquals("{\"status\":true}", replies("OnIAPInitializationCallback").get(0).toString());

        store.addPurchase(purchaseData("t1"), sign(purchaseData("t1")));
        // The broadcast alone makes the bound service query owned purchases again and report the
        // new one.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertEquals(purchaseData("t1"), replies("OnIAPPurchaseCallback").get(0).getString("INAPP_PURCHASE_DATA"));

        service.unbindService();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void storeWithoutBillingAnswers10003() throws Exception {
        // Replaces the default store with one whose billing-support check answers a non-zero 3, so
        // initialization must fail with 10003.
        UnityConsole.installPlayStore(new PlayStoreStandIn() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 3;
            }
        });
        new GooglePlayBillingService("Store", publicKey).bindService();
        JSONObject reply = replies("OnIAPInitializationCallback").get(0);
        assertFalse(reply.getBoolean("status"));
        assertEquals(10003, reply.getInt("errorCode"));
    }

    @Test
    public void productDetailsComeInBatchesAndBadJsonAnswers10002() throws Exception {
        GooglePlayBillingService service = bound(publicKey);
        JSONArray ids = new JSONArray();
        // Sends 25 ids; whatever batching the service does, Unity must get one callback listing
        // all 25 in request order, so sku24 sits at index 24.
        for (int i = 0; i < 25; i++) {
            ids.put("sku" + i);
        }
        service.getItemSkus(ids.toString());
        JSONArray products = replies("OnIAPGetProductsCallback").get(0).getJSONArray("products");
        assertEquals(25, products.length());
        assertEquals("sku24", products.getJSONObject(24).getString("productId"));

        // An empty id list answers plain success, with no products key at all.
        service.getItemSkus("[]");
        assertEquals("{\"status\":true}", replies("OnIAPGetProductsCallback").get(0).toString());

        // Text that is not a JSON array fails to parse, and the parse error reaches Unity as code
        // 10002 with its stack trace in errorMessage.
        service.getItemSkus("not json");
        JSONObject error = replies("OnIAPGetProductsCallback").get(0);
        assertEquals(10002, error.getInt("errorCode"));
        assertTrue(error.getString("errorMessage").contains("Stacktrace=org.json.JSONException"));
    }

    @Test
    public void ownedPurchasesArriveVerifiedPageByPage() throws Exception {
        // With two purchases per page the three purchases span two pages, so the service must
        // fetch the second page to see t3.
        store.pageSize = 2;
        store.addPurchase(purchaseData("t1"), sign(purchaseData("t1")));
        // t2 carries a valid signature over other text, so it alone fails verification once the
        // key is right.
        store.addPurchase(purchaseData("t2"), sign("something else"));
        store.addPurchase(purchaseData("t3"), sign(purchaseData("t3")));
        bound("").getPurchases("");
        // Nothing verifies against the manifest's empty key.
        assertEquals(3, replies("OnIAPPurchaseCallback").stream().filter(r -> r.optInt("errorCode") == 10004).count());

        // Putting the key into the manifest metadata makes the next service, built with "" again,
        // verify t1 and t3, so that service takes its key from the manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY", publicKey);
        bound("").getPurchases(null);
        List<JSONObject> replies = replies("OnIAPPurchaseCallback");
        assertEquals(purchaseData("t1"), replies.get(0).getString("INAPP_PURCHASE_DATA"));
        // A failed purchase keeps its place in page order and carries only the code and status,
        // not the data.
        assertEquals("{\"errorCode\":10004,\"status\":false}", replies.get(1).toString());
        assertEquals(purchaseData("t3"), replies.get(2).getString("INAPP_PURCHASE_DATA"));
    }

    @Test
    public void purchaseIsRefusedByTheStoreAndItsResultIsVerified() throws Exception {
        GooglePlayBillingService service = bound(publicKey);
        // The default store refuses the purchase request, and its response code 3 reaches Unity
        // unchanged as errorCode.
        service.purchase("{\"product_id\":\"gem_pack\",\"developer_payload\":\"p1\"}");
        assertEquals("{\"errorCode\":3,\"status\":false}", replies("OnIAPPurchaseCallback").get(0).toString());

        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData("t1"));
        // Hands a store result to the game activity; the service sees it through the activity's
        // result dispatch and checks the signature before answering.
        shadowOf(activity).callOnActivityResult(19810610, Activity.RESULT_OK, result.putExtra("INAPP_DATA_SIGNATURE", sign(purchaseData("t1"))));
        JSONObject verified = replies("OnIAPPurchaseCallback").get(0);
        assertTrue(verified.getBoolean("status"));
        assertEquals(purchaseData("t1"), verified.getString("INAPP_PURCHASE_DATA"));

        // Reuses the same intent and replaces only the signature extra, so the data is identical
        // and the signature alone decides the outcome.
        shadowOf(activity).callOnActivityResult(19810610, Activity.RESULT_OK, result.putExtra("INAPP_DATA_SIGNATURE", sign("forged")));
        JSONObject refused = replies("OnIAPPurchaseCallback").get(0);
        assertFalse(refused.getBoolean("status"));
        assertEquals(10004, refused.getInt("errorCode"));
    }

    @Test
    public void consumingRemovesThePurchaseAndErrorsReachUnity() throws Exception {
        store.addPurchase(purchaseData("t1"), sign(purchaseData("t1")));
        GooglePlayBillingService service = bound(publicKey);
        service.consume("{\"token\":\"t1\"}");
        unity();
        // Reads the store's owned list directly, not through the service, to prove the token was
        // consumed.
        Bundle owned = store.getPurchases(3, app.getPackageName(), "inapp", null);
        assertEquals(0, owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());

        // Without a token the payload cannot be read, and the service answers 10002, like the
        // parse error above.
        service.consume("{}");
        assertEquals(10002, replies("OnIAPPurchaseCallback").get(0).getInt("errorCode"));
    }

    @Test
    public void errorsReachUnityWithTheirCodeAndStackTrace() throws Exception {
        UnityHelper.UnitySendErrorMessage("Store", "OnError", new JSONException("bad"));
        UnityHelper.UnitySendErrorMessage("Store", "OnError", new RemoteException("gone"));
        UnityHelper.UnitySendErrorMessage("Store", "OnError", new IllegalStateException("odd"), "diag");
        List<JSONObject> errors = replies("OnError");
        assertEquals(10002, errors.get(0).getInt("errorCode"));
        assertEquals(10001, errors.get(1).getInt("errorCode"));
        assertEquals(10000, errors.get(2).getInt("errorCode"));
        // errorMessage is built as message=text Stacktrace=full trace Diagnostics=extra, and the
        // trace includes this test's own frame.
        String message = errors.get(2).getString("errorMessage");
        assertTrue(message.startsWith("message=odd Stacktrace=java.lang.IllegalStateException: odd"));
        assertTrue(message.contains("at com.galtevio.yummygummy.BillingTest.errorsReachUnity"));
        assertTrue(message.endsWith(" Diagnostics=diag"));
    }
}
