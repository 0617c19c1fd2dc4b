/*
 * Connects a Unity game object to the in-app billing service, which it binds over Android IPC, and
 * reports every outcome as a JSON string sent through UnityPlayer.UnitySendMessage to an
 * OnIAP...Callback method. bindService must come first. When the connection arrives, setup checks
 * billing support, registers a purchases-updated receiver and an activity-result listener once per
 * process, and reports initialization. Product queries, purchase listing and consumption run on a
 * three-thread pool. purchase starts the buy flow on the caller's thread, and its result returns
 * through handleActivity. Purchase data is checked against an RSA public key before success is
 * reported.
 */
package com.meldelix.payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class provides the GooglePlay {@link BillingService} implementation.
 * Wraps the GooglePlay API into our Unity API
 */
public class GooglePlayBillingService implements BillingService {
    private static final String                  LOG_TAG                    = "Unity";

    /**
     * Passed to startIntentSenderForResult; handleActivity acts only on results carrying this
     * request code and returns false for any other.
     */
    static final int                             PURCHASE_REQUEST_CODE      = 19810610;

    private static final String                  RESPONSE_CODE              = "RESPONSE_CODE";
    private static final String                  IN_APP_TYPE                = "inapp";
    private static final String                  BUY_INTENT                 = "BUY_INTENT";
    private static final String                  INAPP_DATA_SIGNATURE       = "INAPP_DATA_SIGNATURE";
    private static final String                  INAPP_PURCHASE_DATA        = "INAPP_PURCHASE_DATA";
    private static final String                  PRODUCTS                   = "products";
    private static final String                  STATUS                     = "status";
    private static final String                  ERROR_CODE                 = "errorCode";
    private static final String                  RESULT_CODE                = "RESULT_CODE";
    
    /**
     * Codes the service returns under RESPONSE_CODE. This class only compares against the OK
     * value; other codes are forwarded to Unity unchanged as errorCode.
     */
    private static final int                     BILLING_RESPONSE_RESULT_OK                    = 0;
    private static final int                     BILLING_RESPONSE_RESULT_USER_CANCELED         = 1;
    private static final int                     BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE   = 2;
    private static final int                     BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE   = 3;
    private static final int                     BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE      = 4;
    private static final int                     BILLING_RESPONSE_RESULT_DEVELOPER_ERROR       = 5;
    private static final int                     BILLING_RESPONSE_RESULT_ERROR                 = 6;
    private static final int                     BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED    = 7;
    private static final int                     BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED        = 8;

    private static final int                     API_VERSION_3              = 3;
    private static final int                     POOL_SIZE                  = 3;

    /**
     * Static, so it is shared by every instance in the process. The receiver and listener in setup
     * are therefore registered only once, even if a new instance binds again, and unbindService
     * never resets it.
     */
    private static boolean                       serviceConnected           = false;

    private Context                              context;
    private String                               gameObjectName;
    private String                               publicKey;
    private Executor                             executor;
    /**
     * Becomes true only when context.bindService returns true, and becomes false again only in
     * unbindService.
     */
    private boolean                              isServiceBinded            = false;

    // Diagnostics
    private boolean                              serviceDisconnectedCalled  = false;
    private boolean                              serviceConnectedCalled     = false;
    private boolean                              unbindServiceCalled        = false;
    private boolean                              bindServiceCalled          = false;

    // A broadcast receiver to receive update from purchases done in other
    // applications
    private IabBroadcastReceiver                 broadcastReceiver;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. Calls made while
     * it is null throw NullPointerException, which each caller's catch block reports to Unity as
     * errorCode 10000 with diagnostics.
     */
    private IInAppBillingService                 inAppBillingService;
    /**
     * Android delivers these callbacks after bindService succeeds, so the initialization callback
     * reaches Unity only once the binder is available.
     */
    private ServiceConnection                    serviceConnection          = new ServiceConnection()
                                                                            {
                                                                                @Override
                                                                                public void onServiceDisconnected(
                                                                                        ComponentName name)
                                                                                {
                                                                                    serviceDisconnectedCalled = true;
                                                                                    // The bind flag stays true here, so a later
                                                                                    // bindService goes straight to setup. With a null
                                                                                    // binder, setup then reports billing as unsupported
                                                                                    // with response -1.
                                                                                    inAppBillingService = null;
                                                                                }

                                                                                @Override
                                                                                public void onServiceConnected(
                                                                                        ComponentName name,
                                                                                        IBinder service)
                                                                                {
                                                                                    serviceConnectedCalled = true;
                                                                                    // asInterface turns the raw binder into a typed
                                                                                    // proxy for the remote billing calls.
                                                                                    inAppBillingService = IInAppBillingService.Stub
                                                                                            .asInterface(service);				
                                                                                    Log.i(LOG_TAG,
                                                                                            "Service connected. Attempting to complete initialization");
                                                                                    setup();
                                                                                }
                                                                            };


    /**
     * The default constructor.
     * You can pass in null or an empty string for publicKey and then the service will look for
     * GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY in the manifest meta-data.
     */
    public GooglePlayBillingService(String gameObjectName, String publicKey)
    {
        // An empty name is rejected the same way as null, because UnitySendMessage needs a target
        // object.
        if (gameObjectName == null || gameObjectName.length() == 0)
            throw new NullPointerException("GameObjectName cannot be null");

        // The current Unity activity is kept as the context for package lookups, service binding
        // and receiver registration.
        if (UnityPlayer.currentActivity == null)
            throw new NullPointerException("UnityPlayer context cannot be null");

        this.gameObjectName = gameObjectName;
        this.publicKey = publicKey;
        this.context = UnityPlayer.currentActivity;

        // Every asynchronous operation of this instance shares this pool, so up to three billing
        // calls can run at once.
        executor = Executors.newFixedThreadPool(POOL_SIZE);
        BillingContext.setBillingService(this);

        // Falls back to the manifest key only when none was passed in. If the meta-data lookup
        // also yields null, verifyPurchase later fails on decoding, and every purchase is reported
        // as errorCode 10004.
        if (this.publicKey == null || this.publicKey.length() == 0)
        {
            Log.w (LOG_TAG, "GooglePublicKey is undefined. Fallbacking back to GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY in androidmanifest.xml");
            this.publicKey = getMetadata("GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY");
        }
    }

    /**
     * Returns the string stored under key in the application's manifest meta-data, or null when
     * the key is absent or the lookup fails.
     */
    private String getMetadata(String key)
    {
        try
        {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // metaData is null when the manifest declares no meta-data at all, so this line throws
            // the NullPointerException that is caught below.
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(LOG_TAG, "Failed to load meta-data, NameNotFound", e);
        } catch (NullPointerException e)
        {
            Log.e(LOG_TAG, "Failed to load meta-data, NullPointer", e);
        }
        return null;
    }

    @Override
    public boolean bindService()
    {
        // Sets the diagnostic flag before any early outcome, so getDiagnostics shows that binding
        // was attempted even if it failed.
        bindServiceCalled = true;
        if (!isServiceBinded)
        {
            Log.i(LOG_TAG, "Service has not been binded. Attempting to bind");
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Restricting the intent to the Play Store package makes it explicit, which Android
            // requires for bindService.
            intent.setPackage("com.android.vending");
            List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
            // If no service resolves, nothing is bound and false is returned without any callback
            // to Unity; the caller must act on the return value.
            if (list != null && !list.isEmpty())
            {
                isServiceBinded = context.bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else
        {
            Log.i(LOG_TAG, "Service was previously binded. Attempting to complete initialization");
            // Already bound, so no new connection callback will come; setup runs directly to send
            // the initialization result again.
            setup();
        }
        return isServiceBinded;
    }

    @Override
    public void unbindService()
    {
        unbindServiceCalled = true;
        // Unbinds only when a binder has arrived, so a bind that is still pending is left in
        // place. inAppBillingService is not cleared here.
        if (inAppBillingService != null && isServiceBinded)
        {
            context.unbindService(serviceConnection);
            isServiceBinded = false;
        }
    }

    private void setup()
    {
        Map<String, Object> results = new HashMap<String, Object>();
        // Returns -1 when no binder is connected. For example, setup reached through bindService
        // after a disconnect reports errorMessage "Billing is not supported. Response code: -1"
        // with errorCode 10003.
        int response = isBillingSupportedCheck();
        if (response == BILLING_RESPONSE_RESULT_OK)
        {
            // The static guard keeps repeated setups, including those from other instances, from
            // registering duplicate receivers and listeners.
            if (!serviceConnected)
            {
				// Create the IABBroadcastReceiver for this service
                broadcastReceiver = new IabBroadcastReceiver (
                    new IabBroadcastReceiver.IabBroadcastListener() {
                        @Override
                        public void receivedBroadcast() {
                            Log.i(LOG_TAG, "received broadcast message from PURCHASES_UPDATED");
                            // Purchases were updated; fetch and verify them
                            // again by invoking getPurchases
                            getPurchases(null);
                        }
                    }
                );

                // Create the intent filter using the action com.android.vending.billing.PURCHASES_UPDATED and register the receiver with the context.
                IntentFilter filter = new IntentFilter ("com.android.vending.billing.PURCHASES_UPDATED");
                // Registered against the activity context. Each PURCHASES_UPDATED broadcast
                // re-runs getPurchases, which sends every owned, verified purchase to
                // OnIAPPurchaseCallback again.
                context.registerReceiver(broadcastReceiver, filter);
                
                // purchase depends on this listener: it is the only path by which buy-flow results
                // reach handleActivity.
                MeldelixUnityActivity.registerListener (new MeldelixUnityActivity.Listener() {
                    @Override
                    public void onNotify(final int requestCode, final int resultCode, final Intent data, MeldelixUnityActivity currentActivity) {
                        handleActivity (requestCode, resultCode, data);
                    }
                });
                serviceConnected = true;
            }

            results.put(STATUS, true);
            // On success Unity receives just {"status":true}.
            UnityPlayer.UnitySendMessage (gameObjectName, "OnIAPInitializationCallback", new JSONObject (results).toString());
        } else
        {
            results.put(STATUS, false);
            results.put(ERROR_CODE, 10003);
            results.put("errorMessage", "Billing is not supported. Response code: " + response);
            UnityPlayer.UnitySendMessage (gameObjectName, "OnIAPInitializationCallback", new JSONObject(results).toString());
        }
    }

    private String getDiagnostics()
    {
        String result = "[" + "onServiceConnected invoked: " + serviceConnectedCalled
                + ", onServiceDisconnected invoked: " + serviceDisconnectedCalled
                + ", serviceConnected: " + serviceConnected + ", bindService called: "
                + bindServiceCalled + ", unbindService called: " + unbindServiceCalled
                + ", serviceBinded: " + isServiceBinded + ", inAppBillingService: "
                + inAppBillingService + "]";
        return result;
    }

    /**
     * Asks the service whether API version 3 in-app billing is supported for this package. Returns
     * the service's code, or -1 when not connected or when the remote call throws.
     */
    public int isBillingSupportedCheck()
    {
        int response = -1;
        if (inAppBillingService != null)
        {
            try
            {
                response = inAppBillingService.isBillingSupported(API_VERSION_3,
                        context.getPackageName(), IN_APP_TYPE);
            } catch (RemoteException e)
            {
                Log.e(LOG_TAG, "RemoteException occurred when checking isBillingSupported", e);
            }
        }
        return response;
    }

    @Override
    public void getItemSkus(final String payload)
    {
        // The payload is a JSON array of product id strings. The remote calls block, so they run
        // on the pool and report back only through OnIAPGetProductsCallback.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    List<String> productIdsList = new ArrayList<String>();
                    JSONArray jsonArray = new JSONArray(payload);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        productIdsList.add(jsonArray.getString(i));
                    }

                    if (productIdsList.size() == 0)
                    {
                        Log.d(LOG_TAG, "getItemSkus: nothing to query");
                        JSONObject results = new JSONObject();
                        results.put(STATUS, true);
                        // org.json's put with a null value removes the key, so Unity receives
                        // {"status":true} with no products field.
                        results.put(PRODUCTS, null);
                        UnityPlayer.UnitySendMessage (gameObjectName, "OnIAPGetProductsCallback", results.toString());
                        return;
                    }

                    JSONArray products = new JSONArray();
                    // Query the SKU details in batches of at most 19 ids
                    while (productIdsList.size() > 0)
                    {
                        // Each pass takes up to 19 ids. For example, 45 ids give batches of 19, 19
                        // and 7, which means three service calls.
                        ArrayList<String> skuSubList = new ArrayList<String>(
                                productIdsList.subList(0, Math.min(19, productIdsList.size())));
                        // removeAll deletes every occurrence of each id in the batch, so
                        // duplicates later in the list are dropped. Each pass removes at least one
                        // element, so the loop ends.
                        productIdsList.removeAll(skuSubList);
                        Bundle querySkus = new Bundle();
                        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuSubList));
                        Bundle skuDetails = inAppBillingService.getSkuDetails(API_VERSION_3,
                                context.getPackageName(), IN_APP_TYPE, querySkus);
                        int response = skuDetails.getInt(RESPONSE_CODE);
                        // The first failing batch ends the query, and products collected from
                        // earlier batches are discarded.
                        if (response != BILLING_RESPONSE_RESULT_OK)
                        {
                            UnityHelper.UnitySendErrorMessage (gameObjectName, "OnIAPGetProductsCallback", response);
                            return;
                        }
                        List<String> responseList = skuDetails
                                .getStringArrayList("DETAILS_LIST");

                        // Each entry is a JSON string describing one product. A missing
                        // DETAILS_LIST makes the loop throw, and the catch below reports the
                        // error.
                        for (String thisResponse : responseList)
                        {
                            JSONObject object = new JSONObject(thisResponse);
                            products.put(object);
                        }
                    }
                    JSONObject results = new JSONObject();
                    results.put(STATUS, true);
                    results.put(PRODUCTS, products);
                    UnityPlayer.UnitySendMessage (gameObjectName, "OnIAPGetProductsCallback", results.toString());
                } catch (Exception e)
                {
                    Log.e(LOG_TAG, "Exception occurred during purchase", e);
                    // UnityHelper maps the exception to errorCode 10002 for JSON errors, 10001 for
                    // RemoteException and 10000 otherwise.
                    UnityHelper.UnitySendErrorMessage (gameObjectName, "OnIAPGetProductsCallback", e, getDiagnostics());
                }
            }
        });
    }

    @Override
    public void getPurchases(final String payload)
    {
        Log.i(LOG_TAG, "getPurchases with payload=" + payload);
        // The payload is empty or null for the first page, or {"token": ...} to continue from a
        // previous page.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String continuationToken = null;
                    if (!TextUtils.isEmpty(payload))
                    {
                        JSONObject jsonObject = new JSONObject(payload);
                        // getString throws when the token key is missing, which reaches the catch
                        // as errorCode 10002.
                        continuationToken = jsonObject.getString("token");
                    }
                    Bundle ownedItems = inAppBillingService.getPurchases(API_VERSION_3,
                            context.getPackageName(), IN_APP_TYPE, continuationToken);
                    // A non-OK response sends nothing to Unity.
                    int response = ownedItems.getInt(RESPONSE_CODE);
                    if (response == BILLING_RESPONSE_RESULT_OK)
                    {
                        ArrayList<String> ownedSkus = ownedItems
                                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems
                                .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems
                                .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        String newToken = ownedItems
                                .getString("INAPP_CONTINUATION_TOKEN");

                        // The three lists are parallel: index i in each refers to the same
                        // purchase. Each verified purchase becomes its own OnIAPPurchaseCallback
                        // message, shaped like a successful buy-flow result.
                        for (int i = 0; i < purchaseDataList.size(); ++i)
                        {
                            String purchaseData = purchaseDataList.get(i);
                            String signature = signatureList.get(i);
                            String s = ownedSkus.get(i);
                            if (verifyPurchase(publicKey, purchaseData, signature))
                            {
                                JSONObject results = new JSONObject();
                                results.put(STATUS, true);
                                results.put(RESULT_CODE, Activity.RESULT_OK);
                                results.put(RESPONSE_CODE, response);
                                results.put(INAPP_PURCHASE_DATA, purchaseData);
                                results.put(INAPP_DATA_SIGNATURE, signature);
                                UnityPlayer.UnitySendMessage (gameObjectName, "OnIAPPurchaseCallback", results.toString());
                            } else
                            {
                                // A purchase that fails verification is reported only as errorCode
                                // 10004, without its data, so Unity cannot tell which item failed.
                                UnityHelper.UnitySendErrorMessage (gameObjectName,
                                        "OnIAPPurchaseCallback", 10004);
                            }
                        }

                        // Fetch the next page of purchases, if any
                        if (newToken != null)
                        {
                            JSONObject payload = new JSONObject();
                            payload.put("token", newToken);
                            // The next page is submitted as a new task on the pool instead of
                            // looping here, so pages may run on different threads and overlap with
                            // other work.
                            getPurchases(payload.toString());
                        }
                    }
                } catch (Exception e)
                {
                    Log.e(LOG_TAG, "Exception occurred during purchase", e);
                    UnityHelper.UnitySendErrorMessage (gameObjectName, "OnIAPPurchaseCallback", e, getDiagnostics());
                }

            }
        });
    }

    /**
     * key is a base64 X.509 RSA public key, and signature is the base64 SHA1withRSA signature over
     * signedData. Returns false for a bad signature or any exception, including null or malformed
     * input.
     */
    public boolean verifyPurchase(String key, String signedData, String signature)
    {
        boolean result = true;
        try
        {
            byte[] signatureBytes = Base64.decode(key, Base64.DEFAULT);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(signatureBytes));
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the signed text is hashed in that
            // encoding.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(Base64.decode(signature, Base64.DEFAULT)))
            {
                Log.e(LOG_TAG, "Signature verification failed.");
                result = false;
            }
        } catch (Exception e)
        {
            Log.e(LOG_TAG, "Exception occurred when verifying purchase", e);
            result = false;
        }
        return result;
    }

    @Override
    public void purchase(final String payload)
    {
        // Unlike the other operations, this runs on the caller's thread. The payload needs both
        // product_id and developer_payload keys; a missing key gives errorCode 10002.
        try
        {
            Log.d(LOG_TAG, "purchasing with payload=" + payload);
            JSONObject jsonObject = new JSONObject(payload);
            String productId = jsonObject.getString("product_id");
            String developerPayload = jsonObject.getString("developer_payload");
            Bundle buyIntentBundle = inAppBillingService.getBuyIntent(API_VERSION_3,
                    context.getPackageName(), productId, IN_APP_TYPE, developerPayload);

            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                PendingIntent pendingIntent = (PendingIntent)buyIntentBundle
                        .getParcelable(BUY_INTENT);
                Activity activity = UnityPlayer.currentActivity;
                // Starts the buy UI. Its outcome comes back through onActivityResult to the
                // listener registered in setup, tagged with PURCHASE_REQUEST_CODE.
                activity.startIntentSenderForResult (pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0 /* extraFlags */);
            } else
            {
                // A non-OK response is forwarded as errorCode; for example, the service's
                // item-already-owned code 7 arrives as {"status":false,"errorCode":7}.
                UnityHelper.UnitySendErrorMessage (gameObjectName, "OnIAPPurchaseCallback", response);
            }
        } catch (Exception e)
        {
            Log.e(LOG_TAG, "Exception occurred during purchase.", e);
            UnityHelper.UnitySendErrorMessage (gameObjectName, "OnIAPPurchaseCallback", e, getDiagnostics());
        }
    }

    @Override
    public void consume(final String payload)
    {
        // The payload is {"token": ...}. The code returned by consumePurchase is not inspected,
        // and Unity hears back only when an exception is thrown.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.d(LOG_TAG, "consuming products with payload=" + payload);
                    JSONObject jsonObject = new JSONObject(payload);
                    String token = jsonObject.getString("token");
                    inAppBillingService.consumePurchase(API_VERSION_3,
                            context.getPackageName(), token);
                } catch (Exception e)
                {
                    Log.e(LOG_TAG, "Exception occurred during purchase", e);
                    UnityHelper.UnitySendErrorMessage (gameObjectName, "OnIAPPurchaseCallback", e, getDiagnostics());
                }
            }
        });
    }

    @Override
    public boolean handleActivity(int requestCode, int resultCode, Intent data)
    {
        Log.i(LOG_TAG, "handleActivity for requestCode=" + requestCode + " resultCode="
                + resultCode);
        // Returns true only when it handles a result for this request code. For example, a
        // matching result with null data still sends {"status":true,"RESULT_CODE":resultCode} but
        // falls through to return false.
        if (requestCode == PURCHASE_REQUEST_CODE)
        {
            try
            {
                JSONObject results = new JSONObject();
                results.put(STATUS, true);
                results.put(RESULT_CODE, resultCode);

                if (data != null)
                {
                    String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
                    String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
                    results.put(RESPONSE_CODE,
                            data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK));
                    results.put(INAPP_PURCHASE_DATA, purchaseData);
                    results.put(INAPP_DATA_SIGNATURE, signature);

                    // Only a RESULT_OK outcome is verified. Other outcomes, such as a cancelled
                    // flow, are sent with status true and the raw, unverified extras.
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // Verify
                        if (verifyPurchase(publicKey, purchaseData, signature))
                        {
                            UnityPlayer.UnitySendMessage(gameObjectName,
                                    "OnIAPPurchaseCallback", results.toString());
                        } else
                        {
                            // The purchase data and signature stay in the message, but status
                            // flips to false with errorCode 10004.
                            results.put(STATUS, false);
                            results.put(ERROR_CODE,
                                    10004);
                            UnityPlayer.UnitySendMessage(gameObjectName,
                                    "OnIAPPurchaseCallback", results.toString());

                        }
                    } else
                    {
                        UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPPurchaseCallback",
                                results.toString());
                    }
                    return true;
                } else
                {
                    UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPPurchaseCallback",
                            results.toString());
                }
            } catch (Exception e)
            {
                Log.e(LOG_TAG, "Exception occurred during purchase", e);
                // This path uses the overload without diagnostics, so Unity receives the
                // diagnostics text "none".
                UnityHelper.UnitySendErrorMessage(gameObjectName,
                        "OnIAPPurchaseCallback", e);
                return true;
            }
        }
        return false;
    }
}
