package org.garlebex.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 渠道埋点: the purchase record, kept in the app's SharedPreferences. It counts the purchases and
 * the failed payments of each product and holds the order ids recovered at start.
 */
public class PurchaseHelper {
    public static final String TAG = "HMS_BILLING";
    private static final String RECORD_NAME = "purchase_record";
    private static final String BOUGHT_PREFIX = "bought_";
    private static final String FAILED_PREFIX = "failed_";
    private static final String RECOVERED_KEY = "recovered_ids";

    /**
     * The product of the payment in progress.
     */
    public static String purchaseOrderId;

    private static SharedPreferences cache;

    public static void initCache(Activity activity) {
        cache = activity.getSharedPreferences(RECORD_NAME, Context.MODE_PRIVATE);
    }

    public static void addPurchase(String productId) {
        Log.d(TAG, "PurchaseHelper -> addPurchase " + productId);
        count(BOUGHT_PREFIX + productId);
    }

    public static void onPurchaseFailed(String productId) {
        Log.d(TAG, "PurchaseHelper -> onPurchaseFailed " + productId);
        count(FAILED_PREFIX + productId);
    }

    public static void addRecoverIdToCache(String id, Context context) {
        Log.d(TAG, "PurchaseHelper -> addRecoverIdToCache " + id);
        SharedPreferences preferences = context.getSharedPreferences(RECORD_NAME, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>(preferences.getStringSet(RECOVERED_KEY, new HashSet<String>()));
        ids.add(id);
        preferences.edit().putStringSet(RECOVERED_KEY, ids).commit();
    }

    private static void count(String key) {
        cache.edit().putInt(key, cache.getInt(key, 0) + 1).commit();
    }
}
