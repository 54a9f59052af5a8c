// Stand-in for the TapDB analytics SDK (stubs/, not the SDK): logs what it gets.
package com.tapdb.sdk;

import android.util.Log;

public class TapDB {
    public static final String TAG = "TapDB";

    public static void setUser(String userId) {
        Log.i(TAG, "setUser " + userId);
    }

    public static void setName(String name) {
        Log.i(TAG, "setName " + name);
    }

    public static void onChargeSuccess(String orderId, String product, long amount, String currencyType, String payment) {
        Log.i(TAG, "onChargeSuccess order=" + orderId + ", product=" + product + ", amount=" + amount + " " + currencyType + ", payment=" + payment);
    }
}
