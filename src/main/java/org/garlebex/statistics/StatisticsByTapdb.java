package org.garlebex.statistics;

import com.tapdb.sdk.TapDB;

/**
 * Player and charge statistics, handed on to the TapDB analytics SDK.
 */
public class StatisticsByTapdb {
    public static void setUser(String userId) {
        TapDB.setUser(userId);
    }

    public static void setName(String name) {
        TapDB.setName(name);
    }

    /**
     * 充值节点: money as HMSBillingManager.deliverProduct gives it.
     */
    public static void onCharge(String orderId, String productId, long money) {
        TapDB.onChargeSuccess(orderId, productId, money, "CNY", "HMS");
    }
}
