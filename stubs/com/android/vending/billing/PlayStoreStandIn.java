// Stand-in for the Play Store's billing service. It answers unpaid: it sells nothing
// (BILLING_UNAVAILABLE), and owns only the purchases that a test's own call adds.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    /** How many purchases one getPurchases page holds. */
    public int pageSize = 100;

    private final List<String[]> purchases = new ArrayList<String[]>();

    /** Adds an owned purchase: its data JSON (productId, purchaseToken) and its signature. */
    public synchronized void addPurchase(String purchaseData, String signature) {
        purchases.add(new String[] {purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : BILLING_UNAVAILABLE;
    }

    /** Answers DEVELOPER_ERROR for more than 20 ids, as the store does. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus.size() > 20) {
            return response(DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            // Each detail holds only productId and type, while the Play Store's details also carry
            // price, title and description.
            details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type) + "}");
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // type is ignored in this stub: every added purchase is paged out whatever type is asked
        // for, while the store lists only purchases of that type.
        int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
        int end = Math.min(purchases.size(), start + pageSize);
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : purchases.subList(start, end)) {
            skus.add(field(purchase[0], "productId"));
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        result.putString("INAPP_CONTINUATION_TOKEN", end < purchases.size() ? Integer.toString(end) : null);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String[] purchase : purchases) {
            if (purchaseToken.equals(field(purchase[0], "purchaseToken"))) {
                purchases.remove(purchase);
                return RESULT_OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
